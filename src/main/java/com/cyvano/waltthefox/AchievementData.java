/*
 * Keeps one achievement's fields as strings in a map, so it can stand in for a Play Games
 * Achievement, be copied from a live one, and be saved and restored as JSON. copyFrom and
 * loadFromJson fill the map. The getters parse its strings back and use fixed defaults for missing
 * keys. toString writes the playerid-and-values object that loadFromJson reads, and reveal, hide
 * and incrementSteps change the stored state and step count in place.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.net.Uri;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AchievementData implements Achievement
{
	/**
	 * Raw map of key to string. A null stored by setValue reads back as missing, so the getters
	 * return their defaults.
	 */
	Map values = new HashMap();
	String playerId;
	Context context;
	private Uri revealedImageUri;
	private Uri unlockedImageUri;
	
	public AchievementData(Context context)
	{
		this.context = context;
		setValue("totalsteps","10000");
		playerId = "noid";
	}
	public AchievementData(Context context, Achievement ach)
	{
		this(context);
		copyFrom(ach);
	}
	public AchievementData(Context context, String achievementId)
	{
		this(context);
		setValue("id",achievementId);
	}
	private String getValue(String key)
	{
		String value = (String)values.get(key);
		//Use -1 to indicate that the information is not available
		return value ==null ? "-1" : value;
	}
	public final void reveal()
	{
		// getState reports 4 when no state is stored, so an empty record is also moved to
		// STATE_REVEALED. States at or below it are left as they are.
		if(getState() > Achievement.STATE_REVEALED) setValue("state",STATE_REVEALED+"");
	}
	public final void incrementSteps(int value)
	{
		// Example: with no stored count, getCurrentSteps gives 0, so adding 3 stores "3". Reaching
		// the total, 10000 by default, calls hide.
		int newSteps = (getCurrentSteps()==-1 ? 0 : getCurrentSteps())+value;
		setValue("currentsteps",newSteps+"");
		if(newSteps >= getTotalSteps()) hide();
	}
	public final void copyFrom(Achievement ach)
	{
		setValue("id",ach.getAchievementId());
		setValue("description",ach.getDescription());
		// Step fields are copied only for incremental achievements. Otherwise earlier values, such
		// as the default total, stay.
		if(ach.getType() == Achievement.TYPE_INCREMENTAL)
		{
			setValue("currentsteps",ach.getCurrentSteps()+"");
			setValue("formatedcurrentsteps",ach.getFormattedCurrentSteps());
			setValue("formatedtotalsteps",ach.getFormattedTotalSteps());
			setValue("totalsteps",ach.getTotalSteps()+"");
		}
		setValue("lastupdatedtimestamp",ach.getLastUpdatedTimestamp()+"");
		setValue("name",ach.getName());
		setValue("state",ach.getState()+"");
		setValue("type",ach.getType()+"");
		// getPlayer here returns null, so another AchievementData's id is read from its field
		// instead.
		if(ach instanceof AchievementData)
			this.playerId = ((AchievementData)ach).playerId;
		else
			this.playerId = ach.getPlayer().getPlayerId();
		this.unlockedImageUri = ach.getUnlockedImageUri();
		this.revealedImageUri = ach.getRevealedImageUri();
	}
	/**
	 * Replaces every value. Null or blank input leaves only the default total of 10000, so each
	 * other getter falls back to its default. Bad JSON is rethrown unchecked with the text included.
	 */
	public final void loadFromJson(String json)
	{
		// Clearing first makes keys that are absent from the JSON fall back to defaults instead of
		// keeping stale values. A loaded totalsteps overrides the default.
		values.clear();
		setValue("totalsteps","10000");
		if(json == null || json.trim().equals("")) return;
		try
		{
			JSONObject mainObject = new JSONObject(json);
			// isNull is true for a missing key as well as for JSON null, and in both cases
			// playerId keeps its current value.
			if(!mainObject.isNull("playerid")) this.playerId = mainObject.getString("playerid");
			// A missing values object raises JSONException and ends in the rethrow below.
			JSONObject namevalues = mainObject.getJSONObject("values");
	        Iterator i = namevalues.keys();
	        while(i.hasNext())
	        {
	            String key = i.next().toString();
	            values.put(key,namevalues.getString(key));
	        }
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has a syntax error: "+json, e);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Save data has an invalid number in it: "+json, e);
		}
	}
	public final void setValue(String key, String value)
	{
		values.put(key, value);
	}
	public final void hide()
	{
		// As in reveal, a missing state counts as 4 and is set to STATE_UNLOCKED.
		if(getState() > Achievement.STATE_UNLOCKED) setValue("state",STATE_UNLOCKED+"");		
	}
	public final void removeValue(String key)
	{
		if(values.containsKey(key)) values.remove(key);
	}
	public final String getAchievementId()
	{
		return getValue("id");
	}
	public final int getCurrentSteps()
	{
		int step = Integer.parseInt(getValue("currentsteps"));
		//Use 0 as the default value 
		if(step==-1) step = 0;
		return step;
	}
	public final String getDescription()
	{
		return getValue("description");
	}
	public final void getDescription(CharArrayBuffer dataOut)
	{
		//This is not supported on this platform
	}
	public final String getFormattedCurrentSteps()
	{
		return getValue("formatedcurrentsteps");
	}
	public final void getFormattedCurrentSteps(CharArrayBuffer dataOut)
	{
		//This is not supported on this platform
	}
	public final String getFormattedTotalSteps()
	{
		return getValue("formatedtotalsteps");
	}
	public final void getFormattedTotalSteps(CharArrayBuffer dataOut)
	{
		//This is not supported on this platform
	}
	public final long getLastUpdatedTimestamp()
	{
		// Returns -1 when no timestamp is stored. A non-numeric string throws
		// NumberFormatException.
		return Long.parseLong(getValue("lastupdatedtimestamp"));
	}
	public final String getName()
	{
		return getValue("name");
	}
	public final void getName(CharArrayBuffer dataOut)
	{
		//This is not supported on this platform
	}
	public final Player getPlayer()
	{
		// Always null, which is why copyFrom reads the playerId field of this class directly.
		return null;
	}
	public final Uri getRevealedImageUri()
	{
		return this.revealedImageUri;
	}
	public final int getState()
	{
		int state = Integer.parseInt(getValue("state"));
		//Use 4 as the default value when the state is not available
		if(state==-1) state = 4;
		return state;
	}
	public final int getTotalSteps()
	{
		// 10000 unless a total was copied in or loaded.
		return Integer.parseInt(getValue("totalsteps"));
	}
	public final int getType()
	{
		return Integer.parseInt(getValue("type"));
	}
	public final Uri getUnlockedImageUri()
	{
		return this.unlockedImageUri;
	}
	public final String toString()
	{
		try
		{
			JSONObject namevalues = new JSONObject();
			Iterator i = values.keySet().iterator();
			while(i.hasNext())
			{
				String key = i.next().toString();
				String value = (String)values.get(key);
				namevalues.put(key, value);
			}
			JSONObject mainObject = new JSONObject();
			// Writes the same playerid/values layout that loadFromJson reads, so the saved string
			// restores this record.
			mainObject.put("playerid", this.playerId);
			mainObject.put("values", namevalues);
			return mainObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}
}
