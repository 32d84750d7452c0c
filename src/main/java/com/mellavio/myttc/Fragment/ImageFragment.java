/*
 * Displays a zoomable map, either from a bundled drawable or from a file downloaded on demand.
 * setupImage, run from onActivityCreated, picks the source: the bundled map directly, a stored
 * file when isMapFresh accepts it, or else a download button. The button asks for storage
 * permission when it is missing. A grant, or an earlier one, leads to downloadMap, which runs the
 * worker off the main thread and reports to onWorkStateChanged. That shows the image or brings the
 * button back. fileName and the viewport go into the saved state, so recreation reopens the same
 * map at the same position.
 */
package com.mellavio.myttc.Fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.DownloadTransitMapWorker;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.Util.AppUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows one map image. "ttc_subway" is bundled; other maps are downloaded into the app's external
 * "images" directory.
 */
public class ImageFragment extends BaseFragment {


    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    int permissionRequestCode = 100;
    /**
     * Set in setupImage and cleared in onDestroyView; it is null before the first and after the
     * second.
     */
    private SubsamplingScaleImageView imageView;
    private String fileName;
    /**
     * Built in setupImage, and read by isMapFresh, downloadMap and onWorkStateChanged, so those
     * need setupImage to have run first.
     */
    private String imageDirectory;

    private void downloadMap() {
        try {
            // An invisible view takes no taps, so the button can't start a second download while
            // this one runs.
            getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            // The full path is imageDirectory plus fileName. The download runs on a background
            // thread; its outcome comes back to onWorkStateChanged on the main thread.
            final DownloadTransitMapWorker worker = new DownloadTransitMapWorker(fileName, imageDirectory);
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on a pool thread, and the result is the worker's own success flag.
                    return worker.doWork();
                }

                @Override
                protected void onPostExecute(Boolean succeeded) {
                    // onPostExecute runs on the main thread, so the view changes in
                    // onWorkStateChanged are allowed there.
                    onWorkStateChanged(succeeded);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * fileName goes straight into the field, not into arguments. After recreation it comes back
     * only from "mFilename" in the saved state.
     */
    public static ImageFragment newInstance(String mapId) {
        ImageFragment fragment = new ImageFragment();

        fragment.fileName = mapId;

        return fragment;
    }

    // A stored map counts as fresh offline, or online while it is younger than 12 months
    private Boolean isMapFresh() {
        // Starts false, so a missing file or any exception counts as not fresh.
        Boolean isFresh = false;
        try {
            File imageFile = new File(imageDirectory + fileName);
            if (imageFile.exists()) {
                // Offline, any existing file counts as fresh regardless of age.
                if (!AppUtils.isNetworkAvailable(getContext()))
                    return true;
                Date lastModDate = new Date(imageFile.lastModified());
                Calendar expire = Calendar.getInstance();
                // Example: a file modified 13 months ago is before the cutoff and is stale. One
                // modified 11 months ago is fresh.
                expire.add(Calendar.MONTH, -12);

                // A file modified exactly at the cutoff is not before it and counts as fresh.
                isFresh = lastModDate.before(expire.getTime()) ? false : true;
            }
        } catch (Exception e) {
            isFresh = false;
        }
        return isFresh;
    }

    private void onWorkStateChanged(boolean succeeded) {

        {

            // The view is gone if the fragment was left before the download ended, and then
            // nothing is updated.
            if (getView() != null) {
                try {
                    // The file is checked again after a successful download. If the download
                    // failed, or the file is missing or stale, the download button comes back.
                    if (succeeded && isMapFresh()) {
                        // No saved viewport is passed here, so a newly downloaded map opens at the
                        // default scale.
                        imageView.setImage(ImageSource.uri(imageDirectory + fileName));
                        imageView.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    } else {
                        getView().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Releases the image, and the null makes later calls skip this.
            if (imageView != null) {
                imageView.destroyDrawingCache();
                imageView.recycle();
                imageView = null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored here.
        if (requestCode == permissionRequestCode) {
            // Downloads only when exactly one result came back and it was granted.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMap();
            } else {
                // After a denial, the download button stays visible from setupImage, so the user
                // can try again.
                AppUtils.showToastRes(getContext(), R.string.require_access_image);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            TextView textView = getActivity().findViewById(R.id.txtToolbarTitle);
            // The view belongs to the hosting activity, and an activity without txtToolbarTitle
            // ends in the catch.
            textView.setText("Offline Maps");
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        try {
            // Saved even when the view is gone, since the saved state is the only way the map name
            // comes back after recreation.
            state.putString("mFilename", fileName);
            // The viewport is saved only while a view exists and the image has a state.
            if (getView() != null && imageView.getState() != null) {
                state.putSerializable("ImageViewState", imageView.getState());
            }
        } catch (Exception e) {
        }
    }

    public void requestPermissionAndDownload() {
        // When the permission is missing, the system dialog is shown and its answer arrives in
        // onRequestPermissionsResult with permissionRequestCode. When it is already held, the
        // download starts at once.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

        } else {
            downloadMap();
        }
    }

    public void setupImage(Bundle savedInstanceState) {
        try {
            // The trailing "/" is needed because paths are built by plain concatenation with
            // fileName.
            imageDirectory = getActivity().getExternalFilesDir("images").getPath() + "/";
            // Stays null without saved state, so setImage uses its default scale and centre.
            ImageViewState imageViewState = null;

            if (savedInstanceState != null && savedInstanceState.containsKey("ImageViewState")) {
                imageViewState = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
            }
            imageView = getView().findViewById(R.id.imageView);
            imageView.setMinimumScaleType(2);
            // fileName must be set by newInstance or the saved state, otherwise equals throws here
            // and the catch ends setup.
            if (fileName.equals("ttc_subway")) {
                // The bundled map needs no file or download and restores the saved viewport.
                imageView.setImage(ImageSource.resource(R.drawable.ttc_subway), imageViewState);
            } else if (isMapFresh()) {
                imageView.setImage(ImageSource.uri(imageDirectory + fileName), imageViewState);
            } else {
                // INVISIBLE, unlike GONE, keeps the image view's space in the layout.
                imageView.setVisibility(View.INVISIBLE);
                Button downloadButton = getView().findViewById(R.id.btnDownload);

                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionAndDownload();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                // The saved name replaces the one set by newInstance, which is lost after
                // recreation.
                fileName = savedInstanceState.getString("mFilename");
            }
            setupImage(savedInstanceState);

        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold imageView, btnDownload and progressBar, which later code finds by
        // id.
        return inflater.inflate(R.layout.fragment_image, container, false);
    }


}
