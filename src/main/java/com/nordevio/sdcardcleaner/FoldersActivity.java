/*
 * Lists the file paths of one category from Utility.filesHashMap, lets the user check entries, and
 * deletes the checked ones in the background while keeping the shared category maps in step.
 * onCreate builds fileInfoList from the intent's item and item_type. A worker thread then fills in
 * missing sizes and messages handler, which sorts by size, attaches FilesAdapter and hides the
 * progress bar, so rows only appear once sizes exist. A second thread and per-row
 * GetFileInfoAsyncTask instances load APK icons and image or video thumbnails into the same
 * FileInfo objects the adapter reads. Tapping a row opens FileInfoActivity; its result, like
 * DeleteFilesAsyncTask, removes entries from fileInfoList and refreshes the title count and the
 * delete button.
 */
package com.nordevio.sdcardcleaner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FoldersActivity extends AppCompatActivity {

    Context mContext;

    /**
     * Category key: selects the path list in Utility.filesHashMap and indexes
     * file_extension_summary and FILE_EXTENSION_IMAGES. It stays 0 when the intent carries no
     * extras.
     */
    int item = 0;
    /**
     * Filter for the listed paths: -1 keeps all of them, 0 or 1 keeps paths under the matching
     * Utility.IMAGES_FOLDERS entry, and any other value keeps only paths under neither of the
     * first two.
     */
    int item_type = -1;
    /**
     * Index of the row last tapped, read back in onActivityResult to drop that entry when the
     * detail screen reports a deletion. It indexes the list as sorted by handler.
     */
    int selectedPosition = 0;
    /**
     * Icon of the select-all menu action, which also records the next bulk action: while
     * checkbox96 shows, the next tap unchecks everything.
     */
    int selectedDrawableResourceId = R.mipmap.checkbox96;

    String imageFolderNames[];
    String mFileExtensionArray[];
    /**
     * Entries shown by the list; the adapter, both worker threads, the async tasks and handler all
     * read or change this same list.
     */
    List<FileInfo> fileInfoList;

    /**
     * Created in DeleteFilesAsyncTask.onPreExecute and dismissed in its delayed refresh after the
     * deletions.
     */
    ProgressDialog deletionProgress;

    FilesAdapter filesAdapter;
    PackageManager packageManager;

    ListView lvFiles;
    Button btnDelete;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders);

        mContext = this;

        // 展示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = extras.getInt("item");
            item_type = extras.getInt("item_type");
            String mFileExtensionArray[] = getResources().getStringArray(R.array.file_extension_summary);
            getSupportActionBar().setTitle(mFileExtensionArray[item]);
        }
        // Loaded whether or not extras were passed, since updateFileInfoList builds the title from
        // this field; the array inside the if block above is a separate local.
        mFileExtensionArray = getResources().getStringArray(R.array.file_extension_summary);
        // Must run before the adapter, the click listeners and the worker threads are set up, as
        // they all read fileInfoList.
        updateFileInfoList();

        packageManager = getPackageManager();

        lvFiles = (ListView) findViewById(R.id.lv_files);
        // The adapter is not attached here; handler attaches it only after sizes are computed and
        // the list is sorted.
        filesAdapter = new FilesAdapter();

        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirm();
            }
        });

        lvFiles.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // 跳转到文件信息页面
                Intent intent = new Intent(FoldersActivity.this, FileInfoActivity.class);
                intent.putExtra("filePath", fileInfoList.get(position).getFilePath());
                intent.putExtra("item", item);
                // Request code 101 is the one onActivityResult checks before reading the deleted
                // flag.
                startActivityForResult(intent, 101);
            }
        });

        // 异步更新文件大小和图标
        updateFileSize();
        updateFileIcon();
        // Counts the initially checked entries, so the button label is right before the list
        // itself appears.
        updateDeleteButton();

        // 若文件比较少，则打开广告
        if (fileInfoList.size() < 10) {
            addAdMob();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_select:
                // Toggles every entry: with the checked icon showing, a tap unchecks all and
                // switches to the unchecked icon, and the reverse. invalidateOptionsMenu makes
                // onCreateOptionsMenu run again to redraw the icon.
                if (selectedDrawableResourceId == R.mipmap.checkbox96) {
                    selectedDrawableResourceId = R.mipmap.uncheckbox96;
                    checkFileInfoList(false);
                } else {
                    selectedDrawableResourceId = R.mipmap.checkbox96;
                    checkFileInfoList(true);
                }
                invalidateOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select, menu);
        // The icon follows selectedDrawableResourceId, which updateFileInfoList may already have
        // switched to the unchecked icon.
        menu.findItem(R.id.action_select).setIcon(selectedDrawableResourceId);
        return true;
    }

    void updateFileInfoList() {
        imageFolderNames = getResources().getStringArray(R.array.image_folders);
        fileInfoList = new ArrayList<>();
        // Iterates the whole category; the item_type tests below decide which paths become
        // entries.
        for (int i = 0; i < Utility.filesHashMap.get(item).size(); i++) {
            FileInfo fileInfo = new FileInfo();
            String filePath = Utility.filesHashMap.get(item).get(i);
            fileInfo.setFilePath(filePath);
            // Categories 8 and 9 always start checked. Others start checked only when they hold
            // fewer than 20 paths: 12 paths are all checked, 25 are all unchecked. The count is
            // the unfiltered category size, not the filtered list size.
            if (item == 8 || item == 9) {
                fileInfo.setIsChecked(true);
            } else {
                if (Utility.filesHashMap.get(item).size() < 20) {
                    fileInfo.setIsChecked(true);
                } else {
                    fileInfo.setIsChecked(false);
                }
            }
            // 图片文件信息
            if (item_type == -1) {
                fileInfoList.add(fileInfo);
            } else if (item_type == 0 || item_type == 1) {
                // Matching is a case-insensitive substring search on the whole path.
                if (filePath.toLowerCase().contains(Utility.IMAGES_FOLDERS[item_type].toLowerCase())) {
                    fileInfoList.add(fileInfo);
                }
                // For type 1, paths containing "Captured Images/" in any letter case are kept as
                // well.
                if (item_type == 1 && filePath.toLowerCase().contains("Captured Images/".toLowerCase())) {
                    fileInfoList.add(fileInfo);
                }
            } else {
                // Any other item_type keeps only paths outside both image folders.
                if (!filePath.toLowerCase().contains(Utility.IMAGES_FOLDERS[0].toLowerCase()) && !filePath.toLowerCase().contains(Utility.IMAGES_FOLDERS[1].toLowerCase())) {
                    fileInfoList.add(fileInfo);
                }
            }
        }
        // Mirrors the default above: when a large category starts unchecked, the menu shows the
        // unchecked icon, so the next tap checks everything.
        if (item != 8 && item != 9 && (Utility.filesHashMap.get(item).size() >= 20)) {
            selectedDrawableResourceId = R.mipmap.uncheckbox96;
            invalidateOptionsMenu();
        }
        // Category 0 takes its title from the image folder name chosen by item_type, the others
        // from the category summary. Both append the entry count, as in "Name (12)".
        if (item == 0) {
            getSupportActionBar().setTitle(imageFolderNames[item_type] + " (" + fileInfoList.size() + ")");
        } else {
            getSupportActionBar().setTitle(mFileExtensionArray[item] + " (" + fileInfoList.size() + ")");
        }
    }

    /**
     * Sets every entry to the same state, redraws the rows and recounts the delete button.
     */
    void checkFileInfoList(boolean isChecked) {
        for (int i = 0; i < fileInfoList.size(); i++) {
            fileInfoList.get(i).setIsChecked(isChecked);
        }
        filesAdapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A deleted file is removed by the position recorded on tap. The list redraw, title and
        // button update run 250 ms later on a new Handler.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // 查看是否已删除
            boolean deleted = data.getBooleanExtra("deleted", false);
            if (deleted) {
                // 重新绘制页面
                fileInfoList.remove(fileInfoList.get(selectedPosition));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filesAdapter.notifyDataSetChanged();
                        if (item == 0) {
                            getSupportActionBar().setTitle(imageFolderNames[item_type] + " (" + fileInfoList.size() + ")");
                        } else {
                            getSupportActionBar().setTitle(mFileExtensionArray[item] + " (" + fileInfoList.size() + ")");
                        }
                        updateDeleteButton();
                    }
                }, 250);
            }
        }
    }


    private void updateFileIcon() {
        new Thread() {
            @Override
            public void run() {
                // Only the first 50 entries get icons here; with 80 entries the loop stops at
                // index 49. Later rows get theirs from GetFileInfoAsyncTask when the adapter draws
                // them.
                for (int i = 0; i < (fileInfoList.size() > 50 ? 50 : fileInfoList.size()); i++) {
                    // The handler may sort the list meanwhile, so the entry is read once and its
                    // icon is set on that same entry.
                    FileInfo fileInfo = fileInfoList.get(i);
                    // Entries already holding a drawable are skipped. The extension checks run in
                    // turn, so a later match would replace an earlier drawable.
                    if (fileInfo.getFileDrawable() == null) {
                        if (Arrays.asList(Utility.APK_EXTENSIONS).contains(Utility.getFileExtension(fileInfo.getFilePath().toLowerCase()))) {
                            fileInfo.setFileDrawable(Utility.getApkIcon(packageManager, fileInfo.getFilePath()));
                        }
                        if (Arrays.asList(Utility.IMAGES_EXTENSIONS).contains(Utility.getFileExtension(fileInfo.getFilePath().toLowerCase()))) {
                            Bitmap thumbImage = Utility.getImageThumbnailIcon(fileInfo.getFilePath());
                            Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
                            fileInfo.setFileDrawable(thumbDrawable);
                        }
                        if (Arrays.asList(Utility.VIDEO_EXTENSIONS).contains(Utility.getFileExtension(fileInfo.getFilePath().toLowerCase()))) {
                            Bitmap thumbImage = Utility.getVideoThumbnailIcon(fileInfo.getFilePath());
                            Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
                            fileInfo.setFileDrawable(thumbDrawable);
                        }
                    }
                }
            }
        }.start();
    }

    private void updateFileSize() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < fileInfoList.size(); i++) {
                    // A negative size means not yet computed. getView uses the same test, so an
                    // entry measured by either path is not measured again.
                    if (fileInfoList.get(i).getSize() < 0) {
                        fileInfoList.get(i).setSize(Utility.getFolderSize(fileInfoList.get(i).getFilePath()));
                    }
                }
                // Messaging handler moves the sort and the adapter attach back to the thread that
                // owns handler, after every size has been filled in.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Label shows the resource text plus the count of checked entries, for example "(3)" when
     * three rows are checked.
     */
    private void updateDeleteButton() {
        int selectedFiles = 0;
        for (int i = 0; i < fileInfoList.size(); i++) {
            if (fileInfoList.get(i).isChecked()) {
                selectedFiles++;
            }
        }
        btnDelete.setText(getResources().getString(R.string.delete) + " (" + selectedFiles + ")");
    }

    /**
     * Deletion starts only from the dialog's positive button; the negative button just closes the
     * dialog.
     */
    private void deleteConfirm() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.delete_files))
                .setMessage(mContext.getResources().getString(R.string.delete_files_message))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new DeleteFilesAsyncTask().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.alert_mark)
                .show();
    }

    //增加广告
    private void addAdMob() {
        // Builds a banner at runtime and adds it to admainLayout, which is made visible first.
        // onResume, onPause and onDestroy forward the lifecycle to the banner only when one was
        // created.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.BANNER);
        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.admainLayout);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(mAdView);
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    /**
     * Deletes checked files off the main thread, then drops their entries on the main thread.
     * selectedItems holds their list indexes in ascending order, and deletedFilesSize holds the
     * sum of what Utility.deleteFile returns.
     */
    public class DeleteFilesAsyncTask extends AsyncTask<String, Void, String> {
        List<Integer> selectedItems = new ArrayList<>();
        long deletedFilesSize = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            deletionProgress = new ProgressDialog(FoldersActivity.this);
            deletionProgress.setMessage(getResources().getString(R.string.delete_processing));
            deletionProgress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < fileInfoList.size(); i++) {
                if (fileInfoList.get(i).isChecked()) {
                    String filePath = fileInfoList.get(i).getFilePath();
                    // The size returned by deleteFile is added to the total and subtracted from
                    // each category that listed the path.
                    long fileSize = Utility.deleteFile(filePath);

                    selectedItems.add(i);
                    deletedFilesSize += fileSize;
                    // Category keys are looked up as 0 through size minus one, so every category
                    // is checked, not only the one on screen.
                    for (int j = 0; j < Utility.filesHashMap.size(); j++) {
                        // A deleted path is dropped from every category that lists it, and its
                        // size is subtracted from that category's total.
                        List<String> categoryPaths = Utility.filesHashMap.get(j);
                        if (categoryPaths.contains(filePath)) {
                            Utility.filesHashMap.get(j).remove(filePath);

                            long size = Utility.sizesHashMap.get(j);
                            size -= fileSize;
                            Utility.sizesHashMap.put(j, size);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            for (int i = 0; i < selectedItems.size(); i++) {
                // Indexes are taken from last to first, so each removal leaves the lower indexes
                // pointing at their entries. With selectedItems [1, 4], entry 4 goes first, then
                // entry 1.
                fileInfoList.remove(fileInfoList.get(selectedItems.get(selectedItems.size() - i - 1)));
            }
            // The dialog dismissal, list redraw and title update run 250 ms after the removals.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    deletionProgress.dismiss();
                    filesAdapter.notifyDataSetChanged();
                    updateDeleteButton();

                    if (item == 0) {
                        getSupportActionBar().setTitle(imageFolderNames[item_type] + " (" + fileInfoList.size() + ")");
                    } else {
                        getSupportActionBar().setTitle(mFileExtensionArray[item] + " (" + fileInfoList.size() + ")");
                    }
                    // Category 9 reports only the count of deleted items as folders. Other
                    // categories also report the freed size as formatted by fileSizeFormat.
                    if (item == 9) {
                        Toast.makeText(mContext,
                                String.format(mContext.getString(R.string.folder_deleted_notice), selectedItems.size()),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext,
                                String.format(mContext.getString(R.string.file_deleted_notice), selectedItems.size(), Utility.fileSizeFormat(deletedFilesSize)),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }, 250);
        }
    }

    /**
     * Loads the icon or thumbnail for one row position in the background, then redraws the list.
     * getView then finds the drawable and shows it instead of starting another task.
     */
    public class GetFileInfoAsyncTask extends AsyncTask<String, Void, String> {

        int position = 0;

        public GetFileInfoAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {
            // The position was captured when the row was drawn. The bound check skips it if the
            // list has since shrunk, for example after a deletion.
            if (position < fileInfoList.size()) {
                if (Arrays.asList(Utility.APK_EXTENSIONS).contains(Utility.getFileExtension(fileInfoList.get(position).getFilePath().toLowerCase()))) {
                    fileInfoList.get(position).setFileDrawable(Utility.getApkIcon(packageManager, fileInfoList.get(position).getFilePath()));
                }
                if (Arrays.asList(Utility.IMAGES_EXTENSIONS).contains(Utility.getFileExtension(fileInfoList.get(position).getFilePath().toLowerCase()))) {
                    Bitmap thumbImage = Utility.getImageThumbnailIcon(fileInfoList.get(position).getFilePath());
                    Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
                    fileInfoList.get(position).setFileDrawable(thumbDrawable);
                }
                if (Arrays.asList(Utility.VIDEO_EXTENSIONS).contains(Utility.getFileExtension(fileInfoList.get(position).getFilePath().toLowerCase()))) {
                    Bitmap thumbImage = Utility.getVideoThumbnailIcon(fileInfoList.get(position).getFilePath());
                    Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
                    fileInfoList.get(position).setFileDrawable(thumbDrawable);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            filesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so messages run
     * on that thread's looper. Any message sorts the list by FileInfo.SizeComparator, attaches the
     * adapter and hides the progress bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Collections.sort(fileInfoList, new FileInfo.SizeComparator());
            lvFiles.setAdapter(filesAdapter);
            ((ProgressBar) findViewById(R.id.pb_progress)).setVisibility(View.GONE);
        }
    };

    public class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.row_folders, parent, false);

            ImageView iv_file_extension = (ImageView) view.findViewById(R.id.iv_file_extension);
            // The category icon is the default. The extension checks below override it, and when
            // several match, the last one wins.
            iv_file_extension.setImageResource(Utility.FILE_EXTENSION_IMAGES[item]);
            TextView tv_folder_name = (TextView) view.findViewById(R.id.tv_folder_name);
            String filePath = fileInfoList.get(position).getFilePath();
            // The name is the text after the last slash; a path with no slash is shown whole,
            // since lastIndexOf returns -1.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            tv_folder_name.setText(fileName);
            // Images, APKs and videos show a placeholder until their drawable is loaded. Each bind
            // without one starts a GetFileInfoAsyncTask for this position.
            if (Arrays.asList(Utility.IMAGES_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_image);
                if (fileInfoList.get(position).getFileDrawable() == null) {
                    new GetFileInfoAsyncTask(position).execute();
                } else {
                    iv_file_extension.setImageDrawable(fileInfoList.get(position).getFileDrawable());
                }
            }
            if (Arrays.asList(Utility.APK_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_apk);
                if (fileInfoList.get(position).getFileDrawable() == null) {
                    new GetFileInfoAsyncTask(position).execute();
                } else {
                    iv_file_extension.setImageDrawable(fileInfoList.get(position).getFileDrawable());
                }
            }
            if (Arrays.asList(Utility.AUDIO_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_music);
            }

            final ImageView iv_file_play = (ImageView) view.findViewById(R.id.iv_file_play);
            iv_file_play.setVisibility(View.GONE);
            // The play overlay is shown only for videos whose thumbnail is already loaded.
            if (Arrays.asList(Utility.VIDEO_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_video);
                if (fileInfoList.get(position).getFileDrawable() == null) {
                    new GetFileInfoAsyncTask(position).execute();
                } else {
                    iv_file_extension.setImageDrawable(fileInfoList.get(position).getFileDrawable());
                    iv_file_play.setVisibility(View.VISIBLE);
                }
            }
            if (Arrays.asList(Utility.DOC_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_word);
            }
            if (Arrays.asList(Utility.PPT_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_ppt);
            }
            if (Arrays.asList(Utility.EXCEL_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_excel);
            }
            if (Arrays.asList(Utility.TEXT_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_txt);
            }
            if (Arrays.asList(Utility.PDF_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_pdf);
            }
            if (Arrays.asList(Utility.HTML_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_html);
            }
            if (Arrays.asList(Utility.XML_EXTENSIONS).contains(Utility.getFileExtension(filePath.toLowerCase()))) {
                iv_file_extension.setImageResource(R.mipmap.extension_xml);
            }

            TextView tv_folder_path = (TextView) view.findViewById(R.id.tv_folder_path);
            // The external storage root is shown as /sdcard, so <root>/Download/a.pdf becomes
            // /sdcard/Download/a.pdf.
            tv_folder_path.setText(filePath.replace(Environment.getExternalStorageDirectory().toString(), "/sdcard"));

            TextView tv_folder_size = (TextView) view.findViewById(R.id.tv_folder_size);
            // The size is computed here on the calling thread if the worker has not filled it yet.
            if (fileInfoList.get(position).getSize() < 0) {
                fileInfoList.get(position).setSize(Utility.getFolderSize(filePath));
            }
            tv_folder_size.setText(Utility.fileSizeFormat(fileInfoList.get(position).getSize()));

            CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
            cb_select.setChecked(fileInfoList.get(position).isChecked());
            // The tag carries the row position, so the listener updates the matching entry, then
            // redraws the list and recounts the delete button.
            cb_select.setTag(position);
            cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    fileInfoList.get(position).setIsChecked(((CheckBox) v).isChecked());
                    notifyDataSetChanged();
                    updateDeleteButton();
                }
            });

            return view;
        }
    }
}
