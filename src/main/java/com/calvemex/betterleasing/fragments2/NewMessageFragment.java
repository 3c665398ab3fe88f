/*
 * Builds and posts a resident message with optional attachments. A file picked from the gallery or
 * camera is read whole into memory and uploaded at once. files and attachments are parallel lists:
 * index i holds files[i] and, once its upload succeeds, attachments[i], which is null until then.
 * Upload callbacks find their row again by object identity, because deletions shift indices.
 * Sending posts only the finished attachments. The "attached_files" preference is set when a file
 * is added and cleared after a send, or once no file and no text remain.
 */
package com.calvemex.betterleasing.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.AttachedFile;
import com.calvemex.betterleasing.attachment.Attachment;
import com.calvemex.betterleasing.attachment.ResidentMessage;
import com.calvemex.betterleasing.attachments.pager.FileListAdapter;
import com.calvemex.betterleasing.interfaces.PageListener;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The new message screen: subject, text and files from the gallery or the camera. Each file is
 * uploaded when picked; send posts the message with the stored files' Attachments.
 */
public class NewMessageFragment extends AttachmentFragment implements PageListener {

    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private static final int PICK_GALLERY = 1, PICK_CAMERA = 2;
    /**
     * Passed to fileAdapter by reference, so the adapter's rows are this list.
     */
    private final ArrayList<AttachedFile> files = new ArrayList<>();
    // Parallel to files: each row's stored Attachment, null while it uploads.
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private FileListAdapter fileAdapter;
    private EditText subjectField;
    private View attachOptions;

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        subjectField = view.findViewById(R.id.et_subject);
        descriptionField = view.findViewById(R.id.et_message);
        attachButton = view.findViewById(R.id.btn_attach);
        submitButton = view.findViewById(R.id.btn_send);
        galleryButton = view.findViewById(R.id.btn_gallery);
        cameraButton = view.findViewById(R.id.btn_camera);
        cancelButton = view.findViewById(R.id.btn_cancel);
        attachOptions = view.findViewById(R.id.ll_attach_options);
        RecyclerView fileList = view.findViewById(R.id.rv_files);
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileAdapter = new FileListAdapter(this, getActivity(), files);
        fileList.setAdapter(fileAdapter);
        helper.disableButton(submitButton);
        watchAttachments(this, true, submitButton, attachments, attachButton);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the attach button opens the options panel; every other button, cancel
                // included, closes it before doing its own action.
                attachOptions.setVisibility(v == attachButton ? View.VISIBLE : View.GONE);
                if (v == galleryButton) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
                    startActivityForResult(intent, PICK_GALLERY);
                } else if (v == cameraButton) {
                    // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail
                    // Bitmap in the result's "data" extra, which is what onActivityResult reads.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_CAMERA);
                } else if (v == submitButton) {
                    sendMessage();
                }
            }
        };
        for (Button button : new Button[]{attachButton, galleryButton, cameraButton, cancelButton, submitButton}) {
            button.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        try {
            if (requestCode == PICK_CAMERA) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // The bitmap is compressed to JPEG at quality 90 and named IMG_ plus the current
                // millisecond clock plus .jpg, so each capture gets its own name.
                uploadFile("IMG_" + System.currentTimeMillis() + ".jpg", "image/jpeg", bytes.toByteArray());
            } else if (requestCode == PICK_GALLERY) {
                String name = fileName(data.getData());
                // The MIME type is guessed from the display name's extension; when none is found,
                // for example for a name without an extension, it falls back to
                // application/octet-stream.
                String mime = URLConnection.guessContentTypeFromName(name);
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                // Reads the whole stream into memory; a null stream or a read error lands in the
                // catch below and shows an alert.
                byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
                in.close();
                uploadFile(name, mime == null ? "application/octet-stream" : mime, bytes);
            }
        } catch (Exception e) {
            helper.showAlert(getActivity(), getString(R.string.an_error_occured), getString(R.string.failure));
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME and falls back to the URI's last path segment when the
     * query gives no cursor, no row or a null name.
     */
    private String fileName(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
            cursor.close();
        }
        return name;
    }

    /**
     * Shows the row with its progress bar and uploads the file; the stored file replaces the row
     * (its URL, shown with its icon), and a failed upload drops the row.
     */
    private void uploadFile(String name, String mime, byte[] bytes) {
        // The type is the lower-cased text after the last dot, so "Scan.PDF" gives "pdf"; a name
        // without a dot gives the whole name lower-cased, since lastIndexOf returns -1 and the
        // substring starts at 0.
        final AttachedFile pending = new AttachedFile(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), name, false);
        files.add(pending);
        // Null keeps attachments aligned with files while the upload runs; sendMessage skips these
        // slots.
        attachments.add(null);
        fileAdapter.notifyItemInserted(files.size() - 1);
        // Marks the draft as holding a file as soon as the upload starts, before it is known to
        // succeed.
        SharedPrefs.putBoolean(getActivity(), "attached_files", true);
        // Sent as the multipart part "file" with the original name and the chosen MIME type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(mime), bytes));
        ApiClient.getApiInterface().uploadFile(part, SharedPrefs.getStringOrEmpty(getActivity(), "Authorization")).enqueue(new Callback<Attachment>() {
            @Override
            public void onResponse(Call<Attachment> call, Response<Attachment> response) {
                // The row is looked up by identity, because earlier deletions may have moved it. A
                // result of -1 means the user removed the row, and a detached fragment cannot show
                // results, so both cases stop here.
                int index = files.indexOf(pending);
                if (index < 0 || !isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    attachments.set(index, response.body());
                    // The pending entry is replaced by the stored file's type and URL, marked as
                    // uploaded.
                    fileAdapter.updateFile(index, new AttachedFile(response.body().getFileType(), response.body().getUrl(), true));
                } else {
                    // A rejected upload removes its row from both lists, just as a user delete
                    // would.
                    onDeleteFile(index);
                    helper.showAlert(getActivity(), getString(R.string.something_went_wrong), getString(R.string.failure));
                }
            }

            @Override
            public void onFailure(Call<Attachment> call, Throwable t) {
                int index = files.indexOf(pending);
                if (index < 0 || !isAdded()) return;
                onDeleteFile(index);
                helper.showAlert(getActivity(), getString(R.string.an_error_occured), getString(R.string.failure));
            }
        });
    }

    @Override
    public void onDeleteFile(int index) {
        // Removing from the adapter and from attachments at the same index keeps the two lists
        // parallel.
        fileAdapter.removeFile(index);
        attachments.remove(index);
        // The flag is cleared only when no file remains and the message text is blank; a subject
        // alone does not keep it set.
        if (files.isEmpty() && descriptionField.getText().toString().trim().isEmpty()) {
            SharedPrefs.putBoolean(getActivity(), "attached_files", false);
        }
    }

    /**
     * Success clears "attached_files" and goes back as the system back does; a failure keeps the
     * text and files.
     */
    private void sendMessage() {
        ResidentMessage message = new ResidentMessage();
        message.setSubject(subjectField.getText().toString().trim());
        message.setMessage(descriptionField.getText().toString().trim());
        message.setIsUrgent(0);
        // A copy without the null slots, so files still uploading are left out of this message
        // rather than delaying it.
        ArrayList<Attachment> stored = new ArrayList<>(attachments);
        stored.removeAll(Collections.singleton(null));
        message.setAttachments(stored);
        // Disabled during the request, so a second tap cannot post the message twice.
        helper.disableButton(submitButton);
        ApiClient.getApiInterface().sendMessage(message, SharedPrefs.getStringOrEmpty(getActivity(), "Authorization")).enqueue(new Callback<ResidentMessage>() {
            @Override
            public void onResponse(Call<ResidentMessage> call, Response<ResidentMessage> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    SharedPrefs.putBoolean(getActivity(), "attached_files", false);
                    // Leaves the screen through the activity's own back handling.
                    getActivity().onBackPressed();
                } else {
                    // The button comes back on any failure, so the user can retry with the same
                    // content.
                    helper.enableButton(submitButton);
                    helper.showAlert(getActivity(), getString(R.string.something_went_wrong), getString(R.string.failure));
                }
            }

            @Override
            public void onFailure(Call<ResidentMessage> call, Throwable t) {
                if (!isAdded()) return;
                helper.enableButton(submitButton);
                helper.showAlert(getActivity(), getString(R.string.an_error_occured), getString(R.string.failure));
            }
        });
    }
}
