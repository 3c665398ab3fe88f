/*
 * Shows a list of attached files. Each row has a shortened name and a spinner while the file is
 * not yet uploaded. Once uploaded, the row shows either a PDF icon or a Picasso-loaded preview of
 * the file. The adapter keeps the list passed to its constructor, so updateFile, removeFile and
 * clearFiles change that same list and then tell the RecyclerView to redraw. Delete taps go to the
 * hosting fragment, as a PageListener, with the row's position.
 */
package com.calvemex.betterleasing.attachments.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.interfaces.PageListener;
import com.calvemex.betterleasing.attachment.AttachedFile;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

import java.util.ArrayList;
import java.util.Objects;

public class FileListAdapter extends RecyclerView.Adapter {

    /**
     * This is the same list object the caller passed in, so every change made here is visible to
     * the caller.
     */
    private ArrayList<AttachedFile> files;
    private Context context;
    private PageListener listener;
    private AttachmentViewHelper utility;
    private Fragment fragment;

    public FileListAdapter(Fragment fragment, Context context, ArrayList<AttachedFile> files)
    {
        this.context = context;
        this.fragment = fragment;
        this.files = files;
        this.utility = new AttachmentViewHelper(context);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    /**
     * Replaces one entry and redraws only that row. The index must be within 0 to size-1, or
     * ArrayList.set throws.
     */
    public void updateFile(int index,AttachedFile file)
    {
        files.set(index,file);
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Every holder comes from createFileViewHolder and uses its single layout, so the cast to
        // FileViewHolder holds for all rows.
        bindFileViewHolder((FileViewHolder) viewHolder,position);
    }

    public void bindFileViewHolder(FileViewHolder holder,@SuppressLint("RecyclerView") int position)
    {
        holder.nameView.setText(utility.truncateFileName(files.get(position).getFileType(),files.get(position).getFile()));
        // Rows are recycled, so each bind first resets to the pending state, with the spinner
        // shown and the icon hidden. Without this, a reused row could keep the icon of an earlier
        // file.
        holder.progressView.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        if(files.get(position).isFileUploaded())
        {
            holder.progressView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            utility.noOp("path", String.valueOf(files.get(position).getFile()));
            if(files.get(position).getFileType().equalsIgnoreCase(Objects.requireNonNull(fragment.getActivity()).getResources().getString(R.string.pdf)))
            {
                // Clears any image Picasso left on a recycled row, so only the PDF background
                // shows.
                holder.iconView.setImageDrawable(null);
                holder.iconView.setBackground(context.getDrawable(R.drawable.icon_pdf));
            }
            else {
                holder.iconView.setImageDrawable(null);
                Picasso.with(context).load(files.get(position).getFile()).into(holder.iconView);
            }
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The fragment is cast on each tap. If it does not implement PageListener, the
                    // ClassCastException is caught and only printed. The position sent is the one
                    // captured when this row was bound.
                    listener = (PageListener) fragment;
                    listener.onDeleteFile(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_files_list, parent, false);
        return new FileViewHolder(v);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ProgressBar progressView;
        Button deleteButton;

        FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            progressView = itemView.findViewById(R.id.rotating_progressBar);
            nameView = itemView.findViewById(R.id.tv_file_name);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    public void clearFiles()
    {
        files.clear();
        notifyDataSetChanged();
    }

    public void removeFile(int pos)
    {
        files.remove(pos);
        // The whole list is refreshed, so later rows shift down by one. For example, removing 1
        // from [a, b, c] leaves [a, c], and c rebinds at position 1 with a new delete position.
        notifyDataSetChanged();
    }
}
