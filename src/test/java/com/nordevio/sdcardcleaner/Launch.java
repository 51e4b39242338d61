package com.nordevio.sdcardcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the app on the host: copies the folder named by -Dsdcard into the emulated external
 * storage, grants the storage permission, launches MainActivity, lets the scan finish and prints
 * what the home screen shows. Run by: mvn -B test -Dtest=Launch -Dsdcard=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String sdcard = System.getProperty("sdcard");
        if (sdcard != null) {
            copy(new File(sdcard).toPath(), Environment.getExternalStorageDirectory().toPath());
        }
        MainActivity activity = TestSupport.scannedHome();
        for (int i = 0; i < activity.filesAdapter.getCount(); i++) {
            System.out.println(MainActivityTest.rowText(activity, i, R.id.tv_file_type) + ": "
                    + MainActivityTest.rowText(activity, i, R.id.tv_file_size));
        }
        System.out.println(((TextView) activity.findViewById(R.id.tv_total_space)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.tv_available_space)).getText());
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
