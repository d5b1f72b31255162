/*
 * Lets another app pick a file: it lists the default dir, moves into folders on a tap or through
 * the breadcrumb bar, and on tapping a file returns a content URI with read permission granted,
 * then finishes. The bar and the list are kept in step by passing the same path to
 * setDirectoryButtons and addFiles. Cancel finishes without setting a result, so the caller gets
 * the default cancelled result.
 */
package com.welderio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welderio.adapters.PickerAdapter;
import com.welderio.preview.IconPreview;
import com.welderio.settings.Settings;
import com.welderio.views.DirectoryNavigationView1;

import java.io.File;

public class PickerActivity extends AppCompatActivity implements DirectoryNavigationView1.OnNavigateListener, View.OnClickListener {

    private ListView listView;
    private DirectoryNavigationView1 dnv1;
    private PickerAdapter adapter;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.updatePreferences(this);
        setContentView(R.layout.activity_picker);
        new IconPreview(this);

        listView = findViewById(R.id.lvPicker);
        dnv1 = findViewById(R.id.dnvPicker);
        dnv1.addOnNavigateListener(this);
        dnv1.setDirectoryButtons(Settings.getDefaultDir());
        dnv1.setUnderlineVisibility(View.VISIBLE);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        adapter = new PickerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String path = adapter.getItem(position);
                // The bar is set to the tapped path before the type check, so this happens for
                // files as well as folders.
                dnv1.setDirectoryButtons(path);
                File file = new File(path);
                if (file.isDirectory())
                    adapter.addFiles(path);
                else {
                    // The authority must match a FileProvider declared in the manifest, and the
                    // file must lie in one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(PickerActivity.this,
                            "com.welderio.fileprovider",
                            file);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        adapter.addFiles(Settings.getDefaultDir());
    }

    @Override
    public void onNavigate(String select, String path, int id) {
        dnv1.setDirectoryButtons(path);
        adapter.addFiles(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
        }
    }
}
