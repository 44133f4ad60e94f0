/*
 * Shows a browsable file list from SDFile entries, one row each with the name, an icon chosen by
 * file type and a tick when the entry is selected. Row views are recycled with a ViewHolder kept
 * in the view's tag, so findViewById runs only when a row is first inflated. The list is held by
 * reference, and setmSdFile replaces it without refreshing the view.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.SDFile;

/**
 * ファイルアダップター。
 * ファイル一覧を表示する
 */
public class FileScanAdapter extends BaseAdapter {

    /** ソースファイルリスト。 */
    private List<SDFile> mSdFile;
    /**
     *
     * ソースファイルリスト初期化
     * 
     * @param pdfName ソースファイルリスト
     */
    public FileScanAdapter(List<SDFile> pdfName) {
        // Keeps the caller's list by reference, so later changes to that list show up on the next
        // redraw.
        this.mSdFile = pdfName;
    }

    @Override
    public int getCount() {
        return mSdFile.size();
    }

    public List<SDFile> getmSdFile() {
        return mSdFile;
    }

    public void setmSdFile(List<SDFile> mSdFile) {
        this.mSdFile = mSdFile;
    }

    @Override
    public Object getItem(int position) {
        return mSdFile.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row caches its child views in a ViewHolder stored as the tag; a recycled row takes
        // them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sys_filelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.content_text);
            viewHolder.checkBtn = (ImageView) convertView
                    .findViewById(R.id.icon_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(mSdFile.get(position).getName());
        // Load and display the current file or directory from the current
        // list file.
        if (mSdFile.get(position).getFileType() == SDFile.QUIT) {
            viewHolder.icon.setImageResource(R.drawable.folder_back);
        } else if (mSdFile.get(position).getFileType() == SDFile.UP) {
            viewHolder.icon.setImageResource( R.drawable.folder_up);
        } else if (mSdFile.get(position).getFileType() == SDFile.FOLDER) {
            viewHolder.icon.setImageResource(R.drawable.folder_pic);
        } else {
            viewHolder.icon.setImageResource(R.drawable.pdf_icon);
        }
        // Show a tick for a selected file or folder.
        if (mSdFile.get(position).isSelect()) {
            viewHolder.checkBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBtn.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * アイテム名とアイコンを保持する
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView checkBtn;
    }
}
