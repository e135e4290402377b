package com.cyvano.waltthefox;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveData implements OnAchievementUpdatedListener {
	/**
	 * Score per key such as "classic3" or "rabbit0"; an absent key reads as -1 through getScore.
	 */
	Map scores;
	/**
	 * Local achievement progress, keyed by achievement id string.
	 */
	Map achievements;
	/**
	 * Achievement state last read from the Games service by loadFromBuffer. Neither loadFromJson
	 * nor reset clears it.
	 */
	Map cloudAchievements;
	/**
	 * The three mode flags are set by setScore and by migration, and are read and cleared by
	 * submitScores.
	 */
	boolean classicChanged;
	boolean turtleChanged;
	boolean rabbitChanged;
	/**
	 * Raised by achievement changes and cleared by syncWithGames after a full merge. setScore
	 * folds it into cloudStale.
	 */
	boolean dirty;
	/**
	 * Whether saveToCloud should run; setScore sets it and saveToCloud clears it.
	 */
	boolean cloudStale;
	/**
	 * Defaults to "noId"; it is written to and read from the "playerid" JSON field.
	 */
	String playerId;
	private SharedPreferences prefs;
	Context context;
	private PreferenceObfuscator storage;
	/**
	 * True after load finds no scores. It makes the next loadFromBuffer zero the cloud step counts
	 * and is cleared there.
	 */
	boolean firstLoad;

	public SaveData(Context context) {
		this.scores = new HashMap();
		this.achievements = new HashMap();
		this.cloudAchievements = new HashMap();
		this.classicChanged = false;
		this.turtleChanged = false;
		this.rabbitChanged = false;
		this.dirty = false;
		this.cloudStale = false;
		this.playerId = "noId";
		this.firstLoad = false;
		this.context = context;
		this.prefs = this.context.getSharedPreferences("gameState", Context.MODE_PRIVATE);
		String android_id = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
		AESObfuscator obfuscator = new AESObfuscator(GameLevel.keyBytes, this.context.getPackageName(), android_id);
		this.storage = new PreferenceObfuscator(this.prefs, obfuscator);
	}

	public SaveData(byte[] data, Context context) {
		this(context);
		// Null data leaves the empty defaults. Otherwise the bytes are decoded with the platform
		// default charset, matching toBytes.
		if (data != null) {
			loadFromJson(new String(data));
		}
	}

	/**
	 * Finds or creates the achievement under the string resource's id. An achievement in state 0
	 * gets no steps and does not set dirty.
	 */
	private void addAchievementSteps(int resId, int steps) {
		AchievementData achievementData = (AchievementData) this.achievements.get(this.context.getString(resId));
		if (achievementData == null) {
			achievementData = new AchievementData(this.context, this.context.getString(resId));
			this.achievements.put(this.context.getString(resId), achievementData);
		}
		if (achievementData.getState() != 0) {
			achievementData.incrementSteps(steps);
			this.dirty = true;
		}
	}

	private void loadFromJson(String text) {
		// Clears scores and achievements first, so blank text leaves both empty. cloudAchievements
		// is untouched, and playerId changes only if the JSON has a non-null playerid.
		this.scores.clear();
		this.achievements.clear();
		if (text != null && !text.trim().equals("")) {
			try {
				JSONObject json = new JSONObject(text);
				String version = json.getString("version");
				// Only format "1.1" is accepted; any other version throws.
				if (version.equals("1.1")) {
					if (!json.isNull("playerid")) {
						this.playerId = json.getString("playerid");
					}
					JSONObject values = json.getJSONObject("values");
					Iterator keys = values.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						this.scores.put(key, Integer.valueOf(values.getInt(key)));
					}
					JSONObject achievementsJson = json.optJSONObject("achievements");
					if (achievementsJson != null) {
						Iterator achievementKeys = achievementsJson.keys();
						while (achievementKeys.hasNext()) {
							AchievementData achievementData = new AchievementData(this.context);
							// Each achievement is held as a nested JSON string, matching toString,
							// and is re-keyed by its own id rather than by the JSON key.
							achievementData.loadFromJson(achievementsJson.getString((String) achievementKeys.next()));
							achievementData.removeValue("currentstep");
							this.achievements.put(achievementData.getAchievementId(), achievementData);
						}
						return;
					}
					return;
				}
				throw new RuntimeException("Unexpected loot format " + version);
			} catch (JSONException e) {
				// Parse errors are rethrown unchecked with the full text. A corrupt save therefore
				// reaches load, the byte constructor or mergeFrom as a RuntimeException.
				e.printStackTrace();
				throw new RuntimeException("Save data has a syntax error: " + text, e);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new RuntimeException("Save data has an invalid number in it: " + text, e);
			}
		}
	}

	/**
	 * Builds a fresh SaveData on the same context. Scores are re-put one by one, but the
	 * AchievementData objects are the same instances as this one's. cloudStale is not carried over
	 * and stays false.
	 */
	private SaveData copy() {
		SaveData saveData = new SaveData(this.context);
		for (String key : (Set<String>) this.scores.keySet()) {
			saveData.putScore(key, getScore(key));
		}
		for (String key : (Set<String>) this.achievements.keySet()) {
			saveData.achievements.put(key, (AchievementData) this.achievements.get(key));
		}
		for (String key : (Set<String>) this.cloudAchievements.keySet()) {
			saveData.cloudAchievements.put(key, (AchievementData) this.cloudAchievements.get(key));
		}
		saveData.classicChanged = this.classicChanged;
		saveData.turtleChanged = this.turtleChanged;
		saveData.rabbitChanged = this.rabbitChanged;
		saveData.dirty = this.dirty;
		saveData.firstLoad = this.firstLoad;
		saveData.playerId = this.playerId;
		return saveData;
	}

	public final int getValue(String key) {
		int score = getScore(key);
		// Missing scores read as 0 here, which lets submitScores sum levels that were never
		// played.
		return score == -1 ? 0 : score;
	}

	public final void onRabbitHunt() {
		addAchievementSteps(R.string.achievement_rabbithunter1, 1);
		addAchievementSteps(R.string.achievement_rabbithunter2, 1);
		addAchievementSteps(R.string.achievement_rabbithunter3, 1);
	}

	public final void onScore(int value) {
		if (value <= 10) {
			unlockAchievement(R.string.achievement_last_moment);
		}
		if (value > 90) {
			unlockAchievement(R.string.achievement_bigone);
		}
		unlockAchievement(R.string.achievement_dot_x1);
		addAchievementSteps(R.string.achievement_dot_x100, 1);
		addAchievementSteps(R.string.achievement_dot_x1000, 1);
		addAchievementSteps(R.string.achievement_dot_x10000, 1);
	}

	public final void saveToCloud(AppStateClient appStateClient) {
		// Writes this data to cloud state key 0. With no scores, toString is empty, so empty bytes
		// are sent.
		appStateClient.updateState(0, toString().getBytes());
		this.cloudStale = false;
	}

	public final void syncWithGames(GamesClient gamesClient) {

		int queryCurrentSteps;

		// Nothing happens until loadFromBuffer has filled cloudAchievements.
		if (!this.cloudAchievements.isEmpty()) {
			// With no local achievements, each cloud entry is copied in as a new local
			// AchievementData, and dirty is left unchanged.
			if (this.achievements.isEmpty()) {
				for (String id : (Set<String>) this.cloudAchievements.keySet()) {
					AchievementData cloudData = (AchievementData) this.cloudAchievements.get(id);
					AchievementData localData = new AchievementData(this.context, cloudData);
					this.achievements.put(localData.getAchievementId(), localData);
				}
			} else if (!this.scores.isEmpty()) {
				for (String id : (Set<String>) this.cloudAchievements.keySet()) {
					AchievementData cloudData = (AchievementData) this.cloudAchievements.get(id);
					AchievementData localData = (AchievementData) this.achievements.get(id);
					if (localData == null) {
						AchievementData newData = new AchievementData(this.context, cloudData);
						this.achievements.put(id, newData);
					} else {
						// For type 1, the step difference sets the direction. Local 7 against
						// cloud 4 sends an increment of 3 to the service and to the cached cloud
						// copy. Local 2 against cloud 4 copies the cloud record over the local
						// one.
						if (cloudData.getType() == 1) {
							queryCurrentSteps = cloudData.getCurrentSteps();
							int currentSteps = localData.getCurrentSteps() - queryCurrentSteps;
							if (currentSteps > 0) {
								gamesClient.incrementAchievement(cloudData.getAchievementId(), currentSteps);
								cloudData.incrementSteps(currentSteps);
							} else if (currentSteps < 0) {
								localData.copyFrom(cloudData);
							}
						}
						// A lower state number is further along. If the cloud is ahead, local
						// takes the cloud record. If local is ahead, local state 1 is sent as a
						// reveal and state 0 as an unlock, and the cached cloud copy is updated to
						// match.
						if (cloudData.getState() < localData.getState()) {
							localData.copyFrom(cloudData);
						}
						if (cloudData.getState() > localData.getState()) {
							if (localData.getState() == 1) {
								gamesClient.revealAchievement(cloudData.getAchievementId());
								cloudData.reveal();
							}
							if (localData.getState() == 0) {
								gamesClient.unlockAchievement(cloudData.getAchievementId());
								cloudData.hide();
							}
						}
					}
				}
				this.dirty = false;
			}
		}
	}

	public final void loadFromBuffer(AchievementBuffer achievementBuffer) {
		for (Achievement achievement : achievementBuffer) {
			AchievementData achievementData = new AchievementData(this.context, achievement);
			if (this.firstLoad) {
				// On first load the cloud step count is zeroed. syncWithGames then treats the
				// whole local count as new and increments the service by it.
				achievementData.setValue("currentsteps", "0");
			}
			// Keyed by the service's achievement id; a later buffer replaces earlier entries with
			// the same id.
			this.cloudAchievements.put(achievement.getAchievementId(), achievementData);
		}
		this.firstLoad = false;
	}

	public final void mergeFrom(SaveData other) {
		// Replaces this object's scores and achievements with other's by a round trip through
		// JSON, so no AchievementData objects are shared. If other has no scores, toString is
		// empty and both maps are cleared.
		loadFromJson(other.toString());
	}

	@Override
	public final void onAchievementUpdated(int statusCode, String achievementId) {
	}

	public final void onAnimalEaten(String animal, int count) {
		// Chicken steps advance by count; any name other than pig or chicken is ignored.
		if (animal.equals("pig")) {
			unlockAchievement(R.string.achievement_roastedpork);
		} else if (animal.equals("chicken")) {
			addAchievementSteps(R.string.achievement_grilledchickens, count);
		}
	}

	public final SaveData merge(SaveData other) {
		// Returns a copy holding the higher score for each key from both sides. For example, this
		// classic1=50 with other classic1=80 and classic2=10 gives classic1=80 and classic2=10,
		// since absent keys read -1. Achievements come only from this side and stay shared with
		// it.
		SaveData copy = copy();
		for (String key : (Set<String>) other.scores.keySet()) {
			int score = copy.getScore(key);
			int otherScore = other.getScore(key);
			if (otherScore > score) {
				copy.putScore(key, otherScore);
			}
		}
		return copy;
	}

	public final void onSurvivor() {
		unlockAchievement(R.string.achievement_survivor);
	}

	public final void submitScores(GamesClient gamesClient) {
		int total;
		// Each flagged mode submits the sum over its levels: 19 classic, 3 turtle, 3 rabbit, with
		// unplayed levels counted as 0. A zero total is not submitted, but the flag is cleared
		// either way.
		if (this.classicChanged) {
			total = 0;
			for (int i = 0; i < 19; i++) {
				total += getValue("classic" + i);
			}
			if (total > 0) {
				gamesClient.submitScore(this.context.getString(R.string.leaderboard_classic), total);
			}
			this.classicChanged = false;
		}
		if (this.turtleChanged) {
			total = 0;
			for (int i = 0; i < 3; i++) {
				total += getValue("turtle" + i);
			}
			if (total > 0) {
				gamesClient.submitScore(this.context.getString(R.string.leaderboard_timeattack), total);
			}
			this.turtleChanged = false;
		}
		if (this.rabbitChanged) {
			total = 0;
			for (int i = 0; i < 3; i++) {
				total += getValue("rabbit" + i);
			}
			if (total > 0) {
				gamesClient.submitScore(this.context.getString(R.string.leaderboard_rabbitsmadness), total);
			}
			this.rabbitChanged = false;
		}
	}

	public final void onCombo(int combo) {
		// Matches exact combo counts only, so a combo reported as 3 or 6 unlocks nothing.
		if (combo == 2) {
			unlockAchievement(R.string.achievement_combo_x2);
		}
		if (combo == 5) {
			unlockAchievement(R.string.achievement_combo_x5);
		}
		if (combo == 8) {
			unlockAchievement(R.string.achievement_combo_x8);
		}
	}

	public final void onClassicMedal(String medal) {
		if (medal.equals("bronze")) {
			addAchievementSteps(R.string.achievement_classic_bronze, 1);
		}
		if (medal.equals("silver")) {
			addAchievementSteps(R.string.achievement_classic_silver, 1);
		}
		if (medal.equals("gold")) {
			addAchievementSteps(R.string.achievement_classic_gold, 1);
		}
		if (medal.equals("white")) {
			addAchievementSteps(R.string.achievement_classic_white, 1);
		}
	}

	public final void onLevelProgress(String mode, int level) {
		if (mode.equals("classic")) {
			// Season steps count only while the classic level's key still reads -1. Levels 1-5 go
			// to summer, 6-10 fall, 11-15 winter and 16-20 spring; level 0 and levels above 20 add
			// none.
			if (getScore(new StringBuilder(String.valueOf(mode)).append(level).toString()) == -1) {
				if (level < 6 && level > 0) {
					addAchievementSteps(R.string.achievement_classic_summer, 1);
				} else if (level >= 11 || level <= 5) {
					if (level >= 16 || level <= 10) {
						if (level < 21 && level > 15) {
							addAchievementSteps(R.string.achievement_classic_spring, 1);
						}
					} else {
						addAchievementSteps(R.string.achievement_classic_winter, 1);
					}
				} else {
					addAchievementSteps(R.string.achievement_classic_fall, 1);
				}
			}
			// Setting the key to 0 below stops a repeat call for that level from passing the -1
			// check again. Levels 20 and above instead reveal the white achievement and store no
			// key.
			if (level >= 20) {
				revealAchievement(R.string.achievement_classic_white);
			} else {
				putScore(new StringBuilder(String.valueOf(mode)).append(level).toString(), 0);
			}
		}
		if (mode.equals("turtle")) {
			// Turtle and rabbit levels are set to 0 on every call. Level 0, and level 2 for
			// rabbit, also reveals that mode's achievements.
			putScore(new StringBuilder(String.valueOf(mode)).append(level).toString(), 0);
			if (level == 0) {
				revealAchievement(R.string.achievement_timeattack_over);
			}
		}
		if (mode.equals("rabbit")) {
			putScore(new StringBuilder(String.valueOf(mode)).append(level).toString(), 0);
			if (level == 0) {
				revealAchievement(R.string.achievement_rabbithunter1);
				revealAchievement(R.string.achievement_rabbithunter2);
				revealAchievement(R.string.achievement_rabbithunter3);
				revealAchievement(R.string.achievement_rabbitsmadness_over);
				revealAchievement(R.string.achievement_rabbitsmadness_score);
			} else if (level == 2) {
				revealAchievement(R.string.achievement_rabbitsmadness_realscore);
			}
		}
	}

	public final void onKingOfChickens() {
		unlockAchievement(R.string.achievement_kingofchickens);
	}

	public final void unlockAchievement(int resId) {
		// Marks the data dirty even when the achievement is already in state 0, in which case
		// hide() is skipped.
		this.dirty = true;
		AchievementData achievementData = (AchievementData) this.achievements.get(this.context.getString(resId));
		if (achievementData == null) {
			achievementData = new AchievementData(this.context, this.context.getString(resId));
			this.achievements.put(this.context.getString(resId), achievementData);
		}
		if (achievementData.getState() != 0) {
			achievementData.hide();
			this.dirty = true;
		}
	}

	public final void onLevelComplete(String level) {
		if (level.equals("chickenlevel")) {
			addAchievementSteps(R.string.achievement_classic_over, 1);
		}
		if (level.equals("turtlelevel")) {
			addAchievementSteps(R.string.achievement_timeattack_over, 1);
		}
		if (level.equals("rabbitlevel")) {
			addAchievementSteps(R.string.achievement_rabbitsmadness_over, 1);
		}
	}

	public final void setScore(String key, int score) {
		// Each call reassigns all three flags from this key, so only the mode of the latest key
		// stays flagged for submitScores. cloudStale, by contrast, only accumulates and also picks
		// up dirty.
		this.classicChanged = key.contains("classic");
		this.turtleChanged = key.contains("turtle");
		this.rabbitChanged = key.contains("rabbit");
		this.cloudStale = (this.cloudStale || this.classicChanged || this.turtleChanged || this.rabbitChanged) | this.dirty;
		putScore(key, score);
	}

	@Override
	public final Object clone() {
		// Returns copy(), so the clone shares AchievementData objects with this instance.
		return copy();
	}

	public final int getScore(String key) {
		Integer num = (Integer) this.scores.get(key);
		// -1 stands for a key that was never stored; putScore uses the same value to delete a key.
		return num == null ? -1 : num.intValue();
	}

	public final void onWho() {
		unlockAchievement(R.string.achievement_who);
	}

	public final void revealAchievement(int resId) {
		this.dirty = true;
		AchievementData achievementData = (AchievementData) this.achievements.get(this.context.getString(resId));
		if (achievementData == null) {
			achievementData = new AchievementData(this.context, this.context.getString(resId));
			this.achievements.put(this.context.getString(resId), achievementData);
		}
		if (achievementData.getState() != 0) {
			achievementData.reveal();
			this.dirty = true;
		}
	}

	public final void putScore(String key, int score) {
		// -1 cannot be stored: it removes the key, which keeps getScore's -1 meaning absent.
		if (score == -1) {
			if (this.scores.containsKey(key)) {
				this.scores.remove(key);
			}
		} else {
			this.scores.put(key, Integer.valueOf(score));
		}
	}

	// 0 is the best rating, 4 means no medal or no score.
	public final int getRating(String key, int index) {
		Integer num = (Integer) this.scores.get(key);
		// For example, a score at or above the gold threshold for that index but below diamond
		// returns 1.
		return num == null ? 4 : num.intValue() >= GameScene2.diamondScores[index] ? 0 : num.intValue() >= GameScene2.goldScores[index] ? 1 : num.intValue() >= GameScene2.silverScores[index] ? 2 : num.intValue() >= GameScene2.bronzeScores[index] ? 3 : 4;
	}

	public final void reset() {
		// The saved state becomes an empty string, because toString returns "" when there are no
		// scores; cloudAchievements is kept.
		this.scores.clear();
		this.achievements.clear();
		this.playerId = "noId";
		save();
	}

	public final void save() {
		this.storage.putString("gameState", toString());
		this.storage.commit();
	}

	public final void load() {
		// A missing entry reads as an empty string, which loadFromJson turns into empty maps.
		loadFromJson(this.storage.getString("gameState", ""));
		if (this.scores.isEmpty()) {
			// Empty scores mark a first load whether or not migration data exists, so the next
			// loadFromBuffer zeroes the cloud steps.
			this.firstLoad = true;
			// Migrate scores from the older "levels" preferences.
			SharedPreferences sharedPreferences = this.context.getSharedPreferences("levels", Context.MODE_PRIVATE);
			// Migration runs only when the old store has "level0".
			if (sharedPreferences.contains("level0")) {
				boolean markNext = true;
				// Migrates classic levels 0-19. Each stored score gets medal, completion and
				// season steps: 0-4 summer, 5-9 fall, 10-14 winter, 15-19 spring. The first level
				// without a score is set to 0, and later gaps stay absent.
				for (int i = 0; i < 20; i++) {
					int score = sharedPreferences.getInt("level" + i, -1);
					if (score >= 0) {
						this.classicChanged = true;
						putScore("classic" + i, score);
						if (score >= GameScene2.bronzeScores[i]) {
							addAchievementSteps(R.string.achievement_classic_bronze, 1);
						}
						if (score >= GameScene2.silverScores[i]) {
							addAchievementSteps(R.string.achievement_classic_silver, 1);
						}
						if (score >= GameScene2.goldScores[i]) {
							addAchievementSteps(R.string.achievement_classic_gold, 1);
						}
						if (score > GameScene2.diamondScores[i]) {
							addAchievementSteps(R.string.achievement_classic_white, 1);
						}
						addAchievementSteps(R.string.achievement_classic_over, 1);
						if (i < 5) {
							addAchievementSteps(R.string.achievement_classic_summer, 1);
						} else if (i < 10) {
							addAchievementSteps(R.string.achievement_classic_fall, 1);
						} else if (i < 15) {
							addAchievementSteps(R.string.achievement_classic_winter, 1);
						} else if (i < 20) {
							addAchievementSteps(R.string.achievement_classic_spring, 1);
						}
						if (i == 19) {
							revealAchievement(R.string.achievement_classic_white);
						}
					} else {
						if (markNext) {
							putScore("classic" + i, 0);
							markNext = false;
						}
					}
				}
				markNext = true;
				// Turtle levels use threshold indexes 19-21 and rabbit levels 22-24. If level 0 of
				// either mode has no score, markNext is spent without storing a key, so that mode
				// gets no 0 entry at all.
				for (int i = 0; i < 3; i++) {
					int score = sharedPreferences.getInt("turtlescore" + i, -1);
					if (score >= 0) {
						this.turtleChanged = true;
						putScore("turtle" + i, score);
						if (score >= GameScene2.bronzeScores[i + 19]) {
							addAchievementSteps(R.string.achievement_classic_bronze, 1);
						}
						if (score >= GameScene2.silverScores[i + 19]) {
							addAchievementSteps(R.string.achievement_classic_silver, 1);
						}
						if (score >= GameScene2.goldScores[i + 19]) {
							addAchievementSteps(R.string.achievement_classic_gold, 1);
						}
						if (score > GameScene2.diamondScores[i + 19]) {
							addAchievementSteps(R.string.achievement_classic_white, 1);
						}
						addAchievementSteps(R.string.achievement_timeattack_over, 1);
						if (i == 0) {
							revealAchievement(R.string.achievement_timeattack_over);
						}
					} else {
						if (markNext) {
							if (i > 0) {
								putScore("turtle" + i, 0);
							}
							markNext = false;
						}
					}
				}
				markNext = true;
				for (int i = 0; i < 3; i++) {
					int score = sharedPreferences.getInt("rabbitscore" + i, -1);
					if (score >= 0) {
						this.rabbitChanged = true;
						putScore("rabbit" + i, score);
						if (score >= GameScene2.bronzeScores[i + 22]) {
							addAchievementSteps(R.string.achievement_classic_bronze, 1);
						}
						if (score >= GameScene2.silverScores[i + 22]) {
							addAchievementSteps(R.string.achievement_classic_silver, 1);
						}
						if (score >= GameScene2.goldScores[i + 22]) {
							addAchievementSteps(R.string.achievement_classic_gold, 1);
						}
						if (score > GameScene2.diamondScores[i + 22]) {
							addAchievementSteps(R.string.achievement_classic_white, 1);
						}
						addAchievementSteps(R.string.achievement_rabbitsmadness_over, 1);
						if (score >= 750000) {
							unlockAchievement(R.string.achievement_rabbitsmadness_score);
						}
						if (score >= 1000000 && i == 2) {
							unlockAchievement(R.string.achievement_rabbitsmadness_realscore);
						}
						if (i == 0) {
							revealAchievement(R.string.achievement_rabbitsmadness_over);
							revealAchievement(R.string.achievement_rabbithunter1);
							revealAchievement(R.string.achievement_rabbithunter2);
							revealAchievement(R.string.achievement_rabbithunter3);
							revealAchievement(R.string.achievement_rabbitsmadness_score);
						}
						if (i == 2) {
							revealAchievement(R.string.achievement_rabbitsmadness_realscore);
						}
					} else {
						if (markNext) {
							if (i > 0) {
								putScore("rabbit" + i, 0);
							}
							if (i == 2) {
								revealAchievement(R.string.achievement_rabbitsmadness_realscore);
							}
							markNext = false;
						}
					}
				}
				// Wipes the old store and saves the migrated data, so the next load finds no
				// "level0" and skips migration.
				sharedPreferences.edit().clear().commit();
				save();
			}
			this.firstLoad = true;
		}
	}

	public final byte[] toBytes() {
		// Uses the platform default charset, as the byte constructor does when decoding.
		return toString().getBytes();
	}

	@Override
	public final String toString() {
		// With no scores nothing is written, achievements included.
		if (this.scores.size() <= 0) {
			return "";
		}
		try {
			JSONObject values = new JSONObject();
			for (String key : (Set<String>) this.scores.keySet()) {
				values.put(key, this.scores.get(key));
			}
			JSONObject achievementsJson = new JSONObject();
			for (String key : (Set<String>) this.achievements.keySet()) {
				// Each achievement is stored as its own JSON text inside a string value, which
				// loadFromJson reads back with getString.
				achievementsJson.put(key, ((AchievementData) this.achievements.get(key)).toString());
			}
			JSONObject root = new JSONObject();
			root.put("version", "1.1");
			root.put("playerid", this.playerId);
			root.put("values", values);
			root.put("achievements", achievementsJson);
			return root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}
}
