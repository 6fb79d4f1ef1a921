/*
 * Adapter listing one folder for the file picker. enter() reads the folder through a suffix
 * filter, clears any selection and redraws. Each row shows the name, size and modification time. A
 * click either selects a file, highlighting its row and reporting it, or reports a folder so the
 * Activity can enter it. selectedFile and lastSelectedFileIndex hold the selection and are always
 * cleared together.
 */
package com.tds.tools.selectfile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tds.tools.R;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onFileSelected(@Nullable File selected);

        void onDirectoryClick(@Nullable File directory);
    }

    /**
     * Static and shared by all rows; rows are bound only from RecyclerView on its thread.
     */
    private static final SimpleDateFormat format =
            new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);

    /**
     * Suffixes including the dot, such as ".pdf"; an empty list admits folders only.
     */
    private ArrayList<String> fileFilter = new ArrayList<>();
    private File[] files = new File[]{};

    private ItemClickListener listener;

    private File selectedFile;

    /**
     * Index into files of the highlighted row; -1 means no selection.
     */
    private int lastSelectedFileIndex = -1;

    public FileAdapter(@Nullable ArrayList<String> filter) {
        if (filter == null) {
            this.fileFilter = new ArrayList<>();
        } else {
            this.fileFilter = filter;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void enter(File directory) {
        // Folders always pass. A file passes when the text from its last dot matches a filter
        // entry exactly, in lowercase or in uppercase. Example: filter [".pdf"] and "Report.PDF"
        // gives ".PDF", whose lowercase matches. "a.tar.gz" is tested as ".gz", and a name with no
        // dot is dropped.
        File[] listed = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                if (dot < 0) {
                    return false;
                }
                String suffix = fileName.substring(dot);
                if (fileFilter.contains(suffix)) {
                    return true;
                }
                if (fileFilter.contains(suffix.toLowerCase())) {
                    return true;
                }
                //noinspection RedundantIfStatement
                if (fileFilter.contains(suffix.toUpperCase())) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when the directory cannot be read
        files = listed != null ? listed : new File[]{};
        // The old index pointed into the previous array, so the selection is dropped with it.
        selectedFile = null;
        lastSelectedFileIndex = -1;
        notifyDataSetChanged();
    }

    @Nullable
    public File getSelectedFile() {
        return selectedFile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        File file = files[position];
        viewHolder.nameView.setText(file.getName());
        // Integer division by 1000: a 1999-byte file shows "1KB".
        viewHolder.sizeView.setText((file.length() / 1000) + "KB");
        viewHolder.timeView.setText(format.format(new Date(file.lastModified())));

        if (lastSelectedFileIndex == position) {
            int darkerGray = viewHolder.itemView.getContext().getResources().getColor(android.R.color.darker_gray);
            viewHolder.itemView.setBackgroundColor(darkerGray);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Without a listener, clicks neither select nor navigate.
        viewHolder.itemView.setOnClickListener(view -> {
            if (listener == null) {
                return;
            }
            if (!file.isDirectory()) {
                selectedFile = file;
                int old = lastSelectedFileIndex;
                // Read at click time because this row may have moved since it was bound.
                lastSelectedFileIndex = viewHolder.getAdapterPosition();
                if (old > -1) {
                    // Repaints the previously highlighted row as transparent.
                    notifyItemChanged(old);
                }
                notifyItemChanged(lastSelectedFileIndex);
                listener.onFileSelected(file);
            } else {
                // The Activity's handler calls enter(), which already clears the selection; the
                // reset after it keeps this adapter clear either way. Reporting null then hides
                // the fab.
                listener.onDirectoryClick(file);
                lastSelectedFileIndex = -1;
                selectedFile = null;
                listener.onFileSelected(null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView sizeView;

        /**
         * Inflates item_file without attaching it and keeps its three text views for binding.
         */
        public ViewHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file, viewGroup, false));
            nameView = itemView.findViewById(R.id.nameView);
            timeView = itemView.findViewById(R.id.timeView);
            sizeView = itemView.findViewById(R.id.sizeView);
        }
    }
}
