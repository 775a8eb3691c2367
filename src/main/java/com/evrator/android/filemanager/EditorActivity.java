/*
 * Hosts a web-page text editor for a single file. onNewIntent reads the file path and remote name
 * from the intent extras and fills the editor page. The page then calls loadText to get the file
 * contents. saveFile writes the edited text back and hands the path and remote name to the caller
 * with result code 9, while cancel closes without a result.
 */
package com.evrator.android.filemanager;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.util.HashMap;

import app.util.FileUtils2;
import app.util.ObjectFormatter;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.web.WebActivity;

public class EditorActivity extends WebActivity {
    public File editFile;

    public String remoteName;

    public String filePath;

    @Override
    public final void onNewIntent(Intent intent) {
        this.filePath = intent.getExtras().getString("file");
        this.remoteName = intent.getExtras().getString("remote");
        this.title = AppUtils.fillTemplate(
                AppUtils.readAsset(this, "editor.htm"), new HashMap(), false
        );

        super.onNewIntent(intent);
    }

    @JavascriptInterface
    public void cancel() {
        finish();
    }

    @JavascriptInterface
    public String loadText() {
        String r = "";

        // Returns an empty string when no path was given or the file is missing. editFile is
        // assigned only here, so saveFile relies on loadText having run first with a non-empty
        // path.
        if (ObjectFormatter.isNotEmpty(this.filePath)) {
            this.editFile = new File(this.filePath);
            if (this.editFile.exists()) {
                r = FileUtils2.loadTextFile(this.editFile);
            }
        }

        return r;
    }

    @JavascriptInterface
    public void saveFile(String text) {
        // On a failed write the activity stays open with a message and sets no result.
        if (!FileUtils2.writeFile(this.editFile, text)) {
            AppUtils.showMessage(this, BaseActivity.localized("保存失败", "Save failed"), null);
            return;
        }

        Intent data = new Intent();
        data.putExtra("file", this.editFile.getAbsolutePath());
        data.putExtra("remote", this.remoteName);

        setResult(9, data);
        finish();
    }
}
