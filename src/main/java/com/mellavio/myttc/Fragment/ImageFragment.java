package com.mellavio.myttc.old.Fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.v;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Background.DownloadTransitMapWorker;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import h.h.e.a;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows one map image. "ttc_subway" is bundled; other maps are downloaded into the app's external
 * "images" directory.
 */
public class OfflineMapFragment extends BaseFragment {


    /**
     * Must match the code checked in O0.
     */
    int permissionRequestCode = 100;
    private SubsamplingScaleImageView imageView;
    private String fileName;
    private String imageDirectory;

    private void downloadMap() {
        try {
            Y().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
            Y().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            // The "fileName" and "baseLocation" keys are what DownloadTransitMapWorker is given.
            // The full path is baseLocation plus fileName.
            androidx.work.e.a inputData = new androidx.work.e.a();

            inputData.e("fileName", fileName);
            inputData.e("baseLocation", imageDirectory);

            v.a downloadBuilder = new androidx.work.n.a(DownloadTransitMapWorker.class);
            downloadBuilder.f(inputData.a());
            v request = downloadBuilder.b();
            androidx.work.u.d(o().getApplicationContext())
                    .b(request);

            // Progress is watched through the id of the request just enqueued.
            androidx.work.u.d(o().getApplicationContext()).e(request.a())
                    .g(OfflineMapFragment.this, info -> onWorkStateChanged(info));
        } catch (Exception e) {
        }
    }

    /**
     * fileName goes straight into the field, not into arguments. After recreation it comes back
     * only from "mFilename" in the saved state.
     */
    public static OfflineMapFragment newInstance(String mapId) {
        OfflineMapFragment fragment = new OfflineMapFragment();

        fragment.fileName = mapId;

        return fragment;
    }

    // A stored map counts as fresh offline, or online while it is younger than 12 months
    private Boolean isMapFresh() {
        Boolean isFresh = false;
        try {
            File imageFile = new File(imageDirectory + fileName);
            if (imageFile.exists()) {
                // Offline, any existing file counts as fresh regardless of age.
                if (!AppHelpers.isNetworkConnected(v()))
                    return true;
                Date lastModDate = new Date(imageFile.lastModified());
                Calendar expire = Calendar.getInstance();
                // Example: a file modified 13 months ago is before the cutoff and is stale. One
                // modified 11 months ago is fresh.
                expire.add(Calendar.MONTH, -12);

                isFresh = lastModDate.before(expire.getTime()) ? false : true;
            }
        } catch (Exception e) {
            isFresh = false;
        }
        return isFresh;
    }

    private void onWorkStateChanged(androidx.work.t workInfo) {

        if (workInfo.a().e()) {

            // Only a successful finish updates the UI. Other finished states change nothing.
            if (workInfo.a().name().equals("SUCCEEDED")) {
                try {
                    // The file is checked again after the download. If it is missing or stale, the
                    // download button comes back.
                    if (isMapFresh()) {
                        imageView.setImage(ImageSource.uri(imageDirectory + fileName));
                        imageView.setVisibility(View.VISIBLE);
                        Y().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                        Y().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    } else {
                        Y().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                        Y().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void B0() {
        super.B0();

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
    public void O0(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Downloads only when exactly one result came back and it was granted.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMap();
            } else {
                AppHelpers.showToastFromResource(v(), R.string.require_access_image);
            }
        }
    }

    @Override
    public void P0() {
        super.P0();
        try {
            TextView textView = o().findViewById(R.id.txtToolbarTitle);
            textView.setText("Offline Maps");
        } catch (Exception e) {
        }
    }

    @Override
    public void Q0(Bundle state) {
        try {
            state.putString("mFilename", fileName);
            // The viewport is saved only while a view exists and the image has a state.
            if (Y() != null && imageView.getState() != null) {
                state.putSerializable("ImageViewState", imageView.getState());
            }
        } catch (Exception e) {
        }
    }

    public void requestPermissionAndDownload() {
        if (a.a(v(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            t1(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

        } else {
            downloadMap();
        }
    }

    public void setupImage(Bundle savedInstanceState) {
        try {
            // The trailing "/" is needed because paths are built by plain concatenation with
            // fileName.
            imageDirectory = o().getExternalFilesDir("images").getPath() + "/";
            ImageViewState imageViewState = null;

            if (savedInstanceState != null && savedInstanceState.containsKey("ImageViewState")) {
                imageViewState = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
            }
            imageView = Y().findViewById(R.id.imageView);
            imageView.setMinimumScaleType(2);
            if (fileName.equals("ttc_subway")) {
                // The bundled map needs no file or download and restores the saved viewport.
                imageView.setImage(ImageSource.resource(R.drawable.ttc_subway), imageViewState);
            } else if (isMapFresh()) {
                imageView.setImage(ImageSource.uri(imageDirectory + fileName), imageViewState);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                Button downloadButton = Y().findViewById(R.id.btnDownload);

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
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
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
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }


}
