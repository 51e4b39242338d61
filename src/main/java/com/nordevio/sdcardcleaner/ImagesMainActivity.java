/*
 * Shows the entries of category 0 in Utility.filesHashMap, split into three groups with a count
 * and total size for each. onCreate reads the category index from the launching intent, builds
 * imageInfoList through updateFileInfoList and binds it to FilesAdapter. Tapping a row opens
 * FoldersActivity with both the category and the row index. When that screen returns, the list is
 * rebuilt from the shared map and the adapter is notified, so the counts match the map's current
 * contents.
 */
package com.nordevio.sdcardcleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImagesMainActivity  extends AppCompatActivity {

    Context mContext;
    FilesAdapter filesAdapter;
    List<ImageInfo> imageInfoList;
    /**
     * Category index from the "item" extra, left at 0 when the intent has no extras; it picks both
     * the title and the folder name matched first in updateFileInfoList.
     */
    int item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_folders);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = extras.getInt("item");
        }

        String[] mFileExtensionArray = getResources().getStringArray(R.array.file_extension_summary);
        // The title comes from the same string array that MainActivity uses for its row labels,
        // indexed by category.
        getSupportActionBar().setTitle(mFileExtensionArray[item]);
        mContext = this;
        // The list must be built before the adapter is attached, because getCount reads its size
        // straight away.
        updateFileInfoList();

        ListView lvFiles = (ListView) findViewById(R.id.lv_files);
        filesAdapter = new FilesAdapter();
        lvFiles.setAdapter(filesAdapter);

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FoldersActivity.class);
                intent.putExtra("item", item);
                intent.putExtra("item_type", position);
                // Request code 100 is the value onActivityResult checks before it rebuilds the
                // list.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Rebuilds imageInfoList from scratch. Each path in category 0 lands in exactly one of three
     * buckets through case-insensitive substring tests taken in order, so a path that matches the
     * first test never reaches the second. Example: a path that contains "Captured Images/" but
     * not the first folder name goes to bucket 1, and a path that matches neither goes to bucket
     * 2.
     */
    void updateFileInfoList() {
        String[] folderNames = getResources().getStringArray(R.array.image_folders);
        // There are three slots, so R.array.image_folders must hold at most three names for the
        // second loop to stay in range.
        long[] folderNumbers = {0, 0, 0};
        long[] folderSizes = {0, 0, 0};
        imageInfoList = new ArrayList<>();

        for (int i = 0; i < Utility.filesHashMap.get(0).size(); i++) {
            String filePath = Utility.filesHashMap.get(0).get(i);
            if (filePath.toLowerCase().contains(Utility.IMAGES_FOLDERS[item].toLowerCase())) {
                folderNumbers[0] = folderNumbers[0] + 1;
                folderSizes[0] = folderSizes[0] + Utility.getFolderSize(filePath);
            } else if (filePath.toLowerCase().contains(Utility.IMAGES_FOLDERS[1].toLowerCase())
                    || filePath.toLowerCase().contains("Captured Images/".toLowerCase())) {
                folderNumbers[1] = folderNumbers[1] + 1;
                folderSizes[1] = folderSizes[1] + Utility.getFolderSize(filePath);
            } else {
                folderNumbers[2] = folderNumbers[2] + 1;
                folderSizes[2] = folderSizes[2] + Utility.getFolderSize(filePath);
            }
        }

        // One ImageInfo per folder name, in array order, so row i shows bucket i.
        for (int i = 0; i < folderNames.length; i++) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setFolderName(folderNames[i]);
            imageInfo.setFileNumber(folderNumbers[i]);
            imageInfo.setFileSize(folderSizes[i]);
            imageInfoList.add(imageInfo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        // The up arrow in the action bar simply closes this screen; any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    public class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageInfoList.size();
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

            // The icon is tied to bucket order: row 0 gets the camera icon, row 1 the screenshot
            // icon, and any later row the generic image icon.
            if (position == 0) {
                iv_file_extension.setImageResource(R.mipmap.extension_camera_image);
            } else if (position == 1) {
                iv_file_extension.setImageResource(R.mipmap.extension_screenshot_image);
            } else {
                iv_file_extension.setImageResource(R.mipmap.extension_image);
            }

            TextView tv_file_type = (TextView) view.findViewById(R.id.tv_file_type);
            tv_file_type.setText(imageInfoList.get(position).getFolderName());

            TextView tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
            // Shows the count, the localized word for files, three spaces, and then the size
            // formatted by Utility.fileSizeFormat.
            tv_file_size.setText(imageInfoList.get(position).getFileNumber() + " " + getResources().getString(R.string.files) + "   " + Utility.fileSizeFormat(imageInfoList.get(position).getFileSize()));

            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are ignored; any return from request 100 re-reads the shared map.
        if (requestCode == 100) {
            updateFileInfoList();
            filesAdapter.notifyDataSetChanged();
        }
    }
}
