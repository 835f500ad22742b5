/*
 * Stores each setting as a string in one private preferences file and reads it back as an int,
 * with 0 standing for both a missing and an unparsable value.
 */
package mg.onscreen.firescpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AnimalScreen_UserDataAdapter {

	public static SharedPreferences Tpdata;

	public static  String DataFileName = "IDFU.data";

 
    public static int LoadPref(String pref,Context ctx)
    {
        // Reopened on every read and cached for SavePref.
        Tpdata = ctx.getSharedPreferences(
                DataFileName, Context.MODE_PRIVATE);
        try{
        return Integer.parseInt(Tpdata
                .getString(pref, "0"));
        }
        catch(Exception ex)
        {
        	return 0;
        }
    }
      public static void SavePref(String pref, String DataToSave,Context ctx)
    {
  	  if(Tpdata==null) Tpdata = ctx.getSharedPreferences(DataFileName, Context.MODE_PRIVATE);
  	  
       	  Log.e("saving value",DataToSave+" for "+pref);
            SharedPreferences.Editor outDataToSave = Tpdata.edit();
             outDataToSave.putString(pref, DataToSave);
             // commit blocks until the value is written.
             outDataToSave.commit();
                 
    }

}
