/*
 * Uploads the images attached to one ticket to the image upload endpoint, each tagged with the
 * ticket id, and reports to a single UploadListener. uploadAll starts every upload at once through
 * uploadImage, so their callbacks arrive in any order. An image with no bitmap but a non-empty
 * path is first loaded with Picasso and stored on the image before it is posted. Each successful
 * POST bumps a shared counter, and completion is reported once that counter equals the image count
 * fixed in the constructor. setListener must be called before uploadAll, because every callback
 * calls the listener directly.
 */
package com.mivanix.tickets.submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.model.TicketImage;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ImageUploader {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so callers and this class
     * see the same items.
     */
    List<TicketImage> images=new ArrayList<>();
    int ticketId;

    public interface UploadListener{
        void onComplete(int responseCode);
        void onError(Exception e);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    UploadListener listener;

    /**
     * Fixed at construction, so images added to the list afterwards are never waited for.
     */
    int totalCount;
    /**
     * Counts successful uploads only; a failed load or POST goes to onError and is not counted.
     */
    int uploadedCount=0;

    // Picasso keeps only a weak reference to a Target: each is held here until it has fired
    static final List<Target> targets = new ArrayList<>();

    /**
     * Returns its argument so the target can be registered and passed to into() in one expression.
     */
    private static Target keep(Target target) {
        targets.add(target);
        return target;
    }

    public ImageUploader(Context context, int ticketId, List<TicketImage> images) {
        this.context = context;
        this.images = images;
        this.ticketId = ticketId;
        this.totalCount = images.size();
    }

    private void uploadImage(TicketImage image){

        // no bitmap yet: load the image from its path before uploading
        if (image.getBitmap()==null && !image.path.equals("")) {
            // The image's path is handed to Picasso, and the Target below receives the decoded
            // bitmap asynchronously.
            Picasso.with(context).load(image.getPath()).into(keep(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Drops the strong reference once the callback has fired, so the static list
                    // does not keep growing.
                    targets.remove(this);
                    // Stored on the image so that buildImageParams, called next, sees the loaded
                    // bitmap.
                    image.bitmap = bitmap;
                    // upload attachment image
                    PostTask task = new PostTask(context, ApiUrls.getUploadImageUrl(),
                            ApiUrls.buildImageParams(context, String.valueOf(ticketId), image), false);

                    task.listener = new PostTask.Listener() {
                        @Override
                        public void onSuccess(String result, int code) {
                            Log.i("Place", "doImage<>Id_Tickets:" + ticketId);
                            Log.i("Place", "doImage<>" + result);

                            uploadedCount++;
                            // With 3 images, the third success makes 3 == 3 and onComplete
                            // receives that last upload's response code.
                            if (totalCount == uploadedCount) {
                                // all images uploaded
                                listener.onComplete(code);
                            }
                        }

                        @Override
                        public void onError(Exception e, int code) {
                            // error while uploading
                            listener.onError(e);
                        }

                        @Override
                        public void onResultWithDialog(String result, int code, LoadingDialog loadingDialog) {

                        }

                        @Override
                        public void onErrorWithDialog(Exception e, int code, LoadingDialog loadingDialog) {

                        }
                    };

                    task.execute();
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    // A failed load also releases the target, then reports the path that could not
                    // be loaded.
                    targets.remove(this);
                    listener.onError(new Exception("image not loaded: " + image.getPath()));
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            }));
        }else {
            // upload attachment image
            PostTask task = new PostTask(context, ApiUrls.getUploadImageUrl(),
                    ApiUrls.buildImageParams(context, String.valueOf(ticketId), image), false);

            // Same handling as the loaded-bitmap branch: the image already has a bitmap or has an
            // empty path.
            task.listener = new PostTask.Listener() {
                @Override
                public void onSuccess(String result, int code) {
                    Log.i("Place", "doImage<>Id_Tickets:" + ticketId);
                    Log.i("Place", "doImage<>" + result);

                    uploadedCount++;
                    if (totalCount == uploadedCount) {
                        // all images uploaded
                        listener.onComplete(code);
                    }
                }

                @Override
                public void onError(Exception e, int code) {
                    // error while uploading
                    listener.onError(e);
                }

                @Override
                public void onResultWithDialog(String result, int code, LoadingDialog loadingDialog) {

                }

                @Override
                public void onErrorWithDialog(Exception e, int code, LoadingDialog loadingDialog) {

                }
            };

            task.execute();
        }
    }

    /**
     * Returns right after starting the requests; the outcome arrives later through the listener.
     */
    public void uploadAll(){

        // upload all images
        for (TicketImage image: images){
            uploadImage(image);
        }

        // there's no image to upload
        if (images.size()==0){
            // With an empty list nothing is posted, so completion is reported at once with the
            // code 2.
            listener.onComplete(2);
        }
    }
}
