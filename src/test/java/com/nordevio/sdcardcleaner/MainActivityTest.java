package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String rowText(MainActivity activity, int position, int id) {
        View row = activity.filesAdapter.getView(position, null, activity.lvFiles);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFillsTheTenRows() throws Exception {
        TestSupport.write("DCIM/Camera/a.jpg", 100);
        TestSupport.write("DCIM/Camera/b.jpg", 200);
        TestSupport.write("Movies/clip.mp4", 11 * 1024 * 1024);
        TestSupport.write("Download/app.apk", 50);
        TestSupport.write("Android/data/x/cache/tmp.bin", 30);
        TestSupport.write("notes/readme", 10);
        new File(android.os.Environment.getExternalStorageDirectory(), "Empty").mkdirs();

        MainActivity activity = TestSupport.scannedHome();
        for (int i = 0; i < 10; i++) {
            System.out.println(rowText(activity, i, R.id.tv_file_type) + ": " + rowText(activity, i, R.id.tv_file_size));
        }
        System.out.println(((TextView) activity.findViewById(R.id.tv_total_space)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.tv_processing)).getText());
        System.out.println(Utility.filesHashMap);
    }
}
