/*
 * Main screen: scans external storage in the background into Utility's shared maps, then lists
 * each category with a count, a size and a warning colour. onCreate wires up the list, the start
 * button and the menu, and starts GetSDCardFilesAsyncTask only if the permission check passes;
 * onRequestPermissionsResult starts it once request 102 is granted. While isScanning is true the
 * adapter reports no rows. onPostExecute clears that flag, fades out the progress panel, refreshes
 * the list and restarts SDScanningService. Tapping a row opens ImagesMainActivity for row 0 or
 * FoldersActivity for any other row, and a return with request 100 redraws the counts.
 */
package com.nordevio.sdcardcleaner;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    Context mContext;
    ListView lvFiles;
    FilesAdapter filesAdapter;
    LinearLayout llProgress;
    TextView tvProcessing;
    File rootDirectory;

    /**
     * Starts as true, so the list stays empty until the first scan ends, because getCount returns
     * 0 while it is set.
     */
    boolean isScanning = true;
    /**
     * Set when the start button is pressed; 0 means it has not been pressed yet. onPostExecute
     * uses this to decide whether to report timing and whether to hide the start panel itself.
     */
    long startedTime = 0;
    /**
     * The first back press sets this flag and a Handler clears it 2000 ms later; a second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * The row tapped last, kept so that onActivityResult knows whether folder sizes must be
     * recomputed.
     */
    int selectedPosition = 0;

    String[] mFileExtensionArray;
    AdView mAdView;
    LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The action bar stays hidden behind the start panel until either the start button or the
        // end of the scan shows it.
        getSupportActionBar().hide();

        lvFiles = (ListView) findViewById(R.id.lv_files);
        filesAdapter = new FilesAdapter();
        rootDirectory = Environment.getExternalStorageDirectory();

        Log.d("SDCARD", "rootDirectory = " + rootDirectory);
        // Row labels, loaded once and indexed by row position in the adapter.
        mFileExtensionArray = getResources().getStringArray(R.array.file_extension_summary);

        lvFiles.setAdapter(filesAdapter);
        tvProcessing = (TextView) findViewById(R.id.tv_processing);
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);

        // If the check fails, no scan starts here; one can start later from
        // onRequestPermissionsResult for request 102.
        if (Utility.checkSDCardPermissions(this)) {
            new GetSDCardFilesAsyncTask().execute();
        }

        Button buttonStart = (Button) findViewById(R.id.button_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout llStart = (LinearLayout) findViewById(R.id.ll_start);
                llStart.setVisibility(View.GONE);
                // This timestamp lets onPostExecute report how long the user waited after pressing
                // start.
                startedTime = System.currentTimeMillis();
                getSupportActionBar().show();
                // A GONE progress panel means the scan had already ended before the press, so the
                // finished message is shown at once.
                if (llProgress.getVisibility() == View.GONE) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.scan_finished), Toast.LENGTH_SHORT).show();
                }
            }
        });

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = new Intent(mContext, FoldersActivity.class);
                // Row 0 opens its own screen that splits images into groups; every other row goes
                // straight to FoldersActivity.
                if (selectedPosition == 0) {
                    intent = new Intent(mContext, ImagesMainActivity.class);
                }
                intent.putExtra("item", selectedPosition);
                // -1 marks that no image subgroup was chosen, whereas ImagesMainActivity passes
                // its own row index here.
                intent.putExtra("item_type", -1);
                startActivityForResult(intent, 100);
            }
        });

        addAdMob();

        // Stores a random hour-like value from 0 to 23 as a string under next_notification_time,
        // since nextInt(24) never returns 24.
        Utility.saveData(mContext, "next_notification_time", String.valueOf(new Random().nextInt(24)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                // Builds a market: URI from this app's own package name.
                String applink = "market://details?id=" + getApplicationContext().getPackageName();
                Uri uri = Uri.parse(applink);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    // No app store is installed to open the market link.
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_more:
                applink = "market://search?q=pub:Demo Apps Publisher";
                uri = Uri.parse(applink);
                it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    // No app store is installed to open the market link.
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_about:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ones included, so the menu event always counts as
        // consumed.
        return true;
    }

    /**
     * Runs the storage scan off the UI thread; Utility.readSDFiles receives this task so that it
     * can report each path through doProgress.
     */
    public class GetSDCardFilesAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the latest path from doProgress for onProgressUpdate; publishProgress carries no
         * values, so this field is the only hand-off.
         */
        String filePath = "";
        long startScanTime = System.currentTimeMillis();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isScanning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // Skipped when the shared map already has entries, so a later instance of this screen
            // reuses the earlier scan and the worker returns at once.
            if (Utility.filesHashMap.size() == 0) {
                Utility.initialFilesHashMap();
                Utility.readSDFiles(rootDirectory, this);
                Utility.getAllImages(mContext);
                Utility.verifyFiles();
                Utility.getCachedFoldersSize();
            }
            return null;
        }

        public void doProgress(String filePath) {
            this.filePath = filePath;
            publishProgress();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // The field is read when the update runs on the UI thread, so the text shows whichever
            // path is newest at that moment.
            tvProcessing.setText(filePath);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            isScanning = false;

            long endedTime = System.currentTimeMillis();
            // Timing is reported only when the user pressed start before the scan ended. Example:
            // a press at 10000 ms and an end at 12340 ms give 2340 / 1000.0 and the text "2.34"
            // seconds, with the decimal separator of the default locale.
            if (startedTime != 0 && (endedTime - startedTime > 0)) {
                String seconds = String.format("%.2f", ((endedTime - startedTime) / 1000.0F));
                Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.finished_in), seconds), Toast.LENGTH_SHORT).show();
            }

            adLayout.setVisibility(View.VISIBLE);
            refreshProgresslayout();
            filesAdapter.notifyDataSetChanged();
            // Stopping the service before starting it makes every finished scan start it afresh
            // instead of leaving an earlier run going.
            Intent SDProcessIntent = new Intent(mContext, SDScanningService.class);
            stopService(SDProcessIntent);
            startService(SDProcessIntent);
            // If start was never pressed, the end of the scan dismisses the start and progress
            // panels and shows the action bar directly, without the fade.
            if (startedTime == 0) {
                LinearLayout llStart = (LinearLayout) findViewById(R.id.ll_start);
                llStart.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                getSupportActionBar().show();
            }
        }
    }

    public class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The worker fills the maps without telling the list, so rows are shown only after
            // onPostExecute has ended the scan and notified the adapter.
            return isScanning ? 0 : Utility.filesHashMap.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_file, parent, false);

            ImageView iv_file_extension = (ImageView) view.findViewById(R.id.iv_file_extension);
            // The row position indexes FILE_EXTENSION_IMAGES, mFileExtensionArray and both shared
            // maps, so all of them must follow the same order and cover every index in
            // filesHashMap.
            iv_file_extension.setImageResource(Utility.FILE_EXTENSION_IMAGES[position]);

            TextView tv_file_type = (TextView) view.findViewById(R.id.tv_file_type);
            tv_file_type.setText(mFileExtensionArray[position]);

            TextView tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
            // Rows 0 to 7 count files with a size, row 8 counts folders with a size, and any later
            // row counts folders with no size.
            if (position < 8) {
                tv_file_size.setText(Utility.filesHashMap.get(position).size() + " " + getResources().getString(R.string.files) + "   " + Utility.fileSizeFormat(Utility.sizesHashMap.get(position)));
            } else if (position == 8) {
                tv_file_size.setText(Utility.filesHashMap.get(position).size() + " " + getResources().getString(R.string.folders) + "   " + Utility.fileSizeFormat(Utility.sizesHashMap.get(position)));
            } else {
                tv_file_size.setText(Utility.filesHashMap.get(position).size() + " " + getResources().getString(R.string.folders));
            }
            // Warning color by size or count, with thresholds depending on the category
            if (position == 2
                    || position == 3
                    || position == 4
                    || position == 5
                    || position == 6) {
                // Rows 2 to 6 are judged by size: above 1073741824 bytes (1 GiB) red, above 100
                // MiB dark yellow, above 10 MiB yellow. Example: 200 MiB shows dark yellow.
                if (Utility.sizesHashMap.get(position) > 1073741824L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Utility.sizesHashMap.get(position) > 104857600L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorDarkYellow));
                } else if (Utility.sizesHashMap.get(position) > 10485760L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorYellow));
                } else {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
            } else if (position == 0) {
                // Row 0 is judged by entry count instead: 1001 or more is red, 751 to 1000 dark
                // yellow, 501 to 750 yellow.
                if (Utility.filesHashMap.get(position).size() > 1000) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Utility.filesHashMap.get(position).size() > 750) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorDarkYellow));
                } else if (Utility.filesHashMap.get(position).size() > 500) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorYellow));
                } else {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
            } else if (position == 8
                    || position == 9) {
                // Rows 8 and 9 also use counts, with much lower limits: over 40 red, over 30 dark
                // yellow, over 20 yellow.
                if (Utility.filesHashMap.get(position).size() > 40) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Utility.filesHashMap.get(position).size() > 30) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorDarkYellow));
                } else if (Utility.filesHashMap.get(position).size() > 20) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorYellow));
                } else {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
            } else if (position == 1) {
                // Row 1 allows more: red only above 10 GiB, dark yellow above 1 GiB, yellow above
                // 512 MiB.
                if (Utility.sizesHashMap.get(position) > 10737418240L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Utility.sizesHashMap.get(position) > 1073741824L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorDarkYellow));
                } else if (Utility.sizesHashMap.get(position) > 536870912L) {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorYellow));
                } else {
                    tv_file_size.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
            } else {
                // Only row 7 and rows past 9 reach this branch, and they are always grey.
                tv_file_size.setTextColor(getResources().getColor(R.color.colorTextGray));
            }

            return view;
        }
    }

    /**
     * Fades the progress panel from opaque to transparent over 500 ms, then sets it GONE on the
     * last frame, where the value is exactly 0, so it stops taking space; the start button's
     * handler checks that GONE state.
     */
    void refreshProgresslayout() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                llProgress.setAlpha((Float) animation.getAnimatedValue());
                if ((Float) animation.getAnimatedValue() == 0) {
                    llProgress.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_exit), Toast.LENGTH_SHORT).show();
            // The Handler posts to the thread that created it, so the flag is reset on the UI
            // thread that reads it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Runs from onResume, so the storage figures are re-read every time this screen comes back to
     * the front; the bar shows the available percentage.
     */
    private void updateSpace() {
        TextView tv_total_space = (TextView) findViewById(R.id.tv_total_space);
        tv_total_space.setText(getResources().getString(R.string.total_space) + " " + Utility.getExternalTotalSpace());
        TextView tv_available_space = (TextView) findViewById(R.id.tv_available_space);
        tv_available_space.setText(getResources().getString(R.string.available_space) + " " + Utility.getExternalAvailableSpace());
        ProgressBar pb_storage = (ProgressBar) findViewById(R.id.pb_storage);
        pb_storage.setProgress(Utility.getExternalAvailableSpacePercent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSpace();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Only the folder row (8) has its cached sizes recomputed; other rows are just redrawn
            // from the maps as they stand now.
            if (selectedPosition == 8) {
                Utility.getCachedFoldersSize();
            }
            filesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 102) {
            // An empty or null grantResults does nothing; a denial asks again through
            // checkSDCardPermissions, so the scan waits until permission is granted.
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new GetSDCardFilesAsyncTask().execute();
                } else {
                    Utility.checkSDCardPermissions(this);
                }
            }
        }
    }

    /**
     * Creates a banner ad view in code and adds it to admainLayout, which onPostExecute later
     * makes visible.
     */
    private void addAdMob() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        mAdView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adLayout = (LinearLayout) findViewById(R.id.admainLayout);
        adLayout.addView(mAdView);
        mAdView.loadAd(adRequest);
    }
}
