/*
 * Imports exported chord progressions into Music Maker Studio. onCreate loads the saved chords
 * from internal storage, then reads a JSON file named by the intent extras "directory", "folder"
 * and "filename". It merges that file's "pres" array into the chord presets and writes
 * saved_chords.txt back. A two-button dialog reports success; a one-button warning asks the user
 * to open the app once if there are no saved chords; an acknowledgement dialog reports read or
 * parse errors. Both button callbacks finish this activity, and the positive one first starts
 * ActivityLauncher.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.mms.JSONGateway;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.DialogTwoBtns;
import com.symebex.utils.FileGateway;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityImportFromCPM extends Activity implements DialogClientTwoBtns {

    /**
     * Fragment tags for the two dialogs; neither button callback looks at the tag, so both dialogs
     * lead to the same handling.
     */
    private static final String TAG_OPEN_MMS = "1";
    private static final String TAG_SUCCESS = "2";

    private Context ctx;

    @Override
    public void onPosBtnPressed(String tag) {

        // Every positive press, from the success dialog or the warning, ends here and opens the
        // app through its launcher.
        Intent mms_launch = new Intent(ActivityImportFromCPM.this, ActivityLauncher.class);
        startActivity(mms_launch);
        finish();

    }

    @Override
    public void onNegBtnPressed(String tag) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        ctx = getBaseContext();

        Bundle b = getIntent().getExtras();

        String srcDirectory = b.getString("directory");
        String srcFolder = b.getString("folder");
        String srcFilename = b.getString("filename");

        try {

            // Throws FileNotFoundException when no saved chords exist yet; the outer catch then
            // shows the warning without reading the source file.
            JSONGateway.load_saved_chords(ctx);
            try {
                String imported_sc_str = FileGateway.readExternalTextFile(srcDirectory, srcFolder, srcFilename);
                JSONObject imported_sc = new JSONObject(imported_sc_str);
                JSONArray jarray = JSONGateway.get_chords_presets();

                // Merges the imported "pres" array into the existing chord presets, then writes
                // the whole saved_chords object back, not jarray alone.
                Globals.mergePresetsUniquely(jarray, imported_sc.getJSONArray("pres"));
                FileGateway.writeInternalTextFile(ctx, "saved_chords.txt", JSONGateway.saved_chords.toString());

                DialogTwoBtns dlg = new DialogTwoBtns();
                dlg.setTitle("Success!");
                dlg.setMsg(
                        "Your chord progressions have been imported to Music Maker Studio. You can now use them in your songs!"
                );
                dlg.setPosLab("Go to Music Maker Studio");
                dlg.setNegLab("Go back to Chord Progression Maker");
                dlg.callbackActivityOnPress();
                dlg.show(getFragmentManager(), TAG_SUCCESS);


            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
                Globals.open_ack_dialog(
                        getFragmentManager(),
                        "An error occurred while trying to import your chord progressions. Import failed."
                );
            } catch (JSONException e) {
                e.printStackTrace();
                Globals.open_ack_dialog(
                        getFragmentManager(),
                        "An error occurred while trying to import your chord progressions. Import failed."
                );
            }

        } catch (java.io.FileNotFoundException e) {

            DialogOneBtn dlg = new DialogOneBtn();
            dlg.setTitle("Warning");
            dlg.setMsg("Please open Music Maker Studio, then press export again. (This is necessary only once).");
            dlg.setPosLab("Launch Music Maker Studio");
            dlg.callbackActivityOnPress();
            dlg.show(getFragmentManager(), TAG_OPEN_MMS);

        } finally {
            // Runs on success and after every caught failure, so the exported file is removed even
            // when the import did not complete.
            FileGateway.deleteExternalFile(srcDirectory, srcFolder, srcFilename);
        }


    }

}
