/*
 * Shows details for one file in a titleless window: an icon picked by extension, then name, path,
 * modification date and size. Three buttons act on the file. Delete removes it from disk, takes it
 * out of Utility's shared category lists, lowers their size totals and returns a "deleted" result.
 * Open and Share hand the file to other apps through ACTION_VIEW and ACTION_SEND. Each button
 * finishes the activity after acting.
 */
package com.nordevio.sdcardcleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.nordevio.sdcardcleaner.Utility.*;

public class FileInfoActivity extends Activity {
    /**
     * These defaults stand when the launching intent carries no extras.
     */
    String filePath = "";
    int item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_info);
        //Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("filePath");
            // item indexes Utility.FILE_EXTENSION_IMAGES and must lie within that array.
            item = extras.getInt("item");
        }

        //Change the image
        ImageView file_icon_imageView = (ImageView) findViewById(R.id.file_icon_imageView);
        TextView file_name_textView = (TextView) findViewById(R.id.file_name_textView);
        // This is only the default icon; the extension checks below may replace it.
        int imgResource = Utility.FILE_EXTENSION_IMAGES[item];
        file_icon_imageView.setImageResource(imgResource);

        //Set the file_name_textView
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        file_name_textView.setText(fileName);

        //Check for images
        if (Arrays.asList(IMAGES_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            //Set the icon with the thumbnail image
            Bitmap thumbImage = getImageThumbnailIcon(filePath);
            // Passing the Resources lets the drawable scale the bitmap to the screen density.
            Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
            file_icon_imageView.setImageDrawable(thumbDrawable);
        }
        //Check for APKs
        if (Arrays.asList(APK_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            //Set the icon with the apk icon
            file_icon_imageView.setImageDrawable(getApkIcon(getPackageManager(), filePath));
        }
        //Check for videos
        if (Arrays.asList(VIDEO_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            //Set the icon with the video thumbnail
            Bitmap thumbImage = getVideoThumbnailIcon(filePath);
            Drawable thumbDrawable = new BitmapDrawable(getResources(), thumbImage);
            file_icon_imageView.setImageDrawable(thumbDrawable);
            // The play overlay appears only for files that match a video extension.
            ImageView iv_file_play = (ImageView) findViewById(R.id.iv_file_play);
            iv_file_play.setVisibility(View.VISIBLE);
        }
        //Check for documents
        if (Arrays.asList(DOC_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            // Office, text, markup and PDF files get fixed type icons rather than a preview of
            // their content.
            file_icon_imageView.setImageResource(R.mipmap.extension_word);
        }
        //Check for ppt
        if (Arrays.asList(PPT_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_ppt);
        }
        //Check for excel
        if (Arrays.asList(EXCEL_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_excel);
        }
        //Check for txt
        if (Arrays.asList(TEXT_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_txt);
        }
        //Check for pdf
        if (Arrays.asList(PDF_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_pdf);
        }
        //Check for html
        if (Arrays.asList(HTML_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_html);
        }
        //Check for xml
        if (Arrays.asList(XML_EXTENSIONS).contains(getFileExtension(filePath.toLowerCase()))) {
            file_icon_imageView.setImageResource(R.mipmap.extension_xml);
        }

        //Set the path
        TextView file_path_textView = (TextView) findViewById(R.id.file_path_textView);
        file_path_textView.setText(filePath);

        //Set the date
        final File file = new File(filePath);
        if (file != null) {
            // File.lastModified returns 0 for a file that does not exist, and that 0 is still
            // formatted as a date.
            long date = file.lastModified();
            TextView file_date_textView = (TextView) findViewById(R.id.file_date_textView);
            file_date_textView.setText(getDate(date));

            //Set the size
            if (!file.isDirectory()) {
                long size = file.length();
                TextView file_size_textView = (TextView) findViewById(R.id.file_size_textView);
                file_size_textView.setText(fileSizeFormat(size));
            } else {
                TextView file_size_textView = (TextView) findViewById(R.id.file_size_textView);
                file_size_textView.setText(fileSizeFormat(getFolderSize(filePath)));
            }
        }

        //Delete button
        Button delete_button = (Button) findViewById(R.id.delete_button);
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The byte count returned here is subtracted from each category total below.
                long fileSize = Utility.deleteFile(filePath);

                //Remove the deleted file from the hashmap
                for (int i = 0; i < Utility.filesHashMap.size(); i++) {
                    List<String> categoryPaths = Utility.filesHashMap.get(i);
                    if (categoryPaths.contains(filePath)) {
                        // List.remove(Object) drops the first matching path only.
                        Utility.filesHashMap.get(i).remove(filePath);

                        //Update Sizes HashMap
                        long size = Utility.sizesHashMap.get(i);
                        size = size - fileSize;
                        // Example: a category total of 1000 with a 200-byte file becomes 800.
                        Utility.sizesHashMap.put(i, size);
                    }
                }

                //Pass the result back to the caller
                Intent intent = new Intent();
                // A caller that started this with startActivityForResult can read "deleted" to
                // know the file is gone.
                intent.putExtra("deleted", true);
                setResult(Activity.RESULT_OK, intent);
                //Close the active activity
                finish();
            }
        });

        //Open button
        Button open_button = (Button) findViewById(R.id.open_button);
        open_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension is taken from the path as given, not lowercased as in the icon
                // checks. The lookup can return null for an extension it does not know.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension
                        (Utility.getFileExtension(filePath));
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mime);
                try {
                    // The activity finishes whether or not a viewer opened.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app views this type, or a null type.
                    Toast.makeText(FileInfoActivity.this, R.string.no_app, Toast.LENGTH_SHORT).show();
                }
            /*Close the active activity*/
                finish();
            }
        });

        //Share button
        Button share_button = (Button) findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with EXTRA_STREAM offers the file as an attachment to the chosen
                // app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension
                        (Utility.getFileExtension(filePath));
                Uri fileUri = Uri.fromFile(file);
                // The MIME type comes from the same extension lookup as Open and may be null.
                sharingIntent.setType(mime);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // A chooser titled with share_to lets the user pick a target each time. The dialog
                // finishes right after it opens.
                startActivity(Intent.createChooser(sharingIntent, getResources()
                        .getString(R.string.share_to)));
            /*Close the active activity*/
                finish();
            }
        });
    }
}
