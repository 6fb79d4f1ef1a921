/*
 * Breadcrumb adapter for the file picker. The list starts at the external storage root and grows
 * by join() as folders are entered. Clicking an earlier entry cuts the list back to that entry and
 * reports it through ItemClickListener. Every entry but the last is drawn with a trailing " > ".
 */
package com.tds.tools.selectfile;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tds.tools.R;

import java.io.File;
import java.util.ArrayList;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {

    /**
     * Index 0 is always the storage root: join only appends and a click removes only entries after
     * the clicked one. The last entry is the folder being shown.
     */
    private ArrayList<File> dirs = new ArrayList<>();

    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(@NonNull File directory);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void join(File directory) {
        dirs.add(directory);
        // the entry that was last gets its " > "
        notifyItemChanged(dirs.size() - 2);
        notifyItemInserted(dirs.size() - 1);
    }

    public DirectoryAdapter() {
        dirs.add(Environment.getExternalStorageDirectory());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        final File file = dirs.get(position);
        String fName = file.getName();
        int len = dirs.size();
        // Example for three entries: root, "DCIM", "Camera" become "0 > ", "DCIM > ", "Camera",
        // with the name taken from File.getName().
        view.setText(position < len - 1 ? fName + " > " : fName);

        holder.itemView.setOnClickListener(it -> {
            // The trail may have changed since this row was bound; its earlier entries have not.
            int size = dirs.size();
            if (position == size - 1) {
                return;
            }
            // Example: four entries and a click on position 1 remove indices 3 and 2, then report
            // a removed range starting at 2 with length 2.
            for (int i = size - 1; i > position; i--) {
                dirs.remove(i);
            }
            // only the entries after the clicked one were removed; the clicked one loses its " > "
            notifyItemRangeRemoved(position + 1, size - 1 - position);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onItemClick(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
