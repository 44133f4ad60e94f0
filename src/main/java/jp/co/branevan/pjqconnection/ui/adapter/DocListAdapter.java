/*
 * Feeds a list view from a list of DocInfo entries, one row per entry, with a file name, a type
 * icon, a checkmark and an optional section header. An entry whose filename is null is drawn as a
 * header-only row. For a file entry, getView asks isCategory whether this entry starts a new run
 * of equal header text, and shows the header only there. Headers therefore group correctly only
 * when the list is already ordered by header. The list is held by reference, and setMdocList swaps
 * it without notifying the view.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.DocInfo;

/**
 *
 * PDF,Fileリストアダップター。
 * File名、種類、ヘッダー、選択状態、一覧表示圖取得
 *
 */
public class DocListAdapter extends BaseAdapter {
    /** Displaying files。 **/
    private ArrayList<DocInfo> mdocList;

    /**
     * ファイルリストをセット
     * @param mdocList ファイル集合
     */
    public void setMdocList(ArrayList<DocInfo> mdocList) {
        // Only replaces the reference; the list view is not refreshed until notifyDataSetChanged
        // is called on this adapter.
        this.mdocList = mdocList;
    }

    /**
     * 表示用のファイルリスト集合を初期化
     * @param mdocList ファイルリスト集合
     */
    public DocListAdapter(ArrayList<DocInfo> mdocList) {
        this.mdocList = mdocList;
    }

    @Override
    public int getCount() {
        // The list must be non-null from construction on, since the count is read straight from
        // it.
        return mdocList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mdocList.get(position);
    }

    /**
     * ヘダール表示位置判断
     * @param position position.
     * @return 真偽値
     */
    private boolean isCategory(int position) {
        // The first row always opens a group. For headers A, A, B the results are true, false,
        // true. If either neighbouring header is null the row is not treated as a new group.
        if (position == 0) {
            return true;
        }

        if (position > 0) {
            String preHeader = mdocList.get(position - 1).getmHeader();
            String heder = mdocList.get(position).getmHeader();
            if (preHeader != null && heder !=null) {
                if (!heder.equals(preHeader)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled through convertView, so every visibility below is set explicitly
            // in each branch to clear state left by the previous entry.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView text = (TextView) convertView.findViewById(R.id.content_text);
        LinearLayout headLayout = (LinearLayout) convertView.findViewById(R.id.headl);
        LinearLayout itemContent = (LinearLayout) convertView.findViewById(R.id.itemContent);
        TextView header = (TextView) convertView.findViewById(R.id.header);
        ImageView selected = (ImageView) convertView.findViewById(R.id.icon_enter);
        selected.setImageResource(R.drawable.checked);
        DocInfo docinfo = mdocList.get(position);
        // A null filename marks a pure header row: the file part is hidden and the method returns
        // early, so the checkmark and icon are not touched.
        if (docinfo.getFilename() == null) {
            itemContent.setVisibility(View.GONE);
            header.setText(docinfo.getmHeader());
            headLayout.setVisibility(View.VISIBLE);
            return convertView;
        }
        else{
            // Restores the file part, which a recycled header-only row may have hidden.
            itemContent.setVisibility(View.VISIBLE);
        }
        if(docinfo.isChoosed()) {
            selected.setVisibility(View.VISIBLE);
        }
        else {
            selected.setVisibility(View.INVISIBLE);
        }

        text.setText(docinfo.getFilename());
        icon.setImageResource(getDocumentIcon(docinfo.getdocType()));
        // A file row shows its header only when it has one and isCategory says it starts a new
        // group; otherwise the header area is collapsed with GONE.
        if (docinfo.getmHeader() != null) {
            if (isCategory(position)) {
                header.setText(docinfo.getmHeader());
                headLayout.setVisibility(View.VISIBLE);
            } else {
                headLayout.setVisibility(View.GONE);
            }
        } else {
            headLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * ドキュメント種類によってアイコンを取得
     * @param fileName ドキュメント種類
     * @return アイコンのリソースID
     */
    private int getDocumentIcon(String fileName) {
        int iconId;

        // Matches the type string exactly and case-sensitively, so "PDF" gets the unknown icon.
        // The type must not be null, because equals is called on it.
        if (fileName.equals("pdf")) {
            iconId = R.drawable.pdf_icon;
        } else if (fileName.equals("txt")) {
            iconId = R.drawable.txt_icon;
        } else {
            iconId = R.drawable.unknow;
        }
        return iconId;
    }

}
