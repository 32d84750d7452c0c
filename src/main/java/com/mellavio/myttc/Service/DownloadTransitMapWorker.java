package com.mellavio.myttc.Service;

import app.transit.core.util.ApiConstants;
import app.transit.core.util.ApiUrls;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Downloads one transit map file into local storage. ImageFragment runs it off the main thread.
 * The target path is baseLocation + fileName with no separator added, so baseLocation must already
 * end in one.
 */
public class DownloadTransitMapWorker {

    private final String fileName;
    private final String baseLocation;


    public DownloadTransitMapWorker(String fileName, String baseLocation) {
        this.fileName = fileName;
        this.baseLocation = baseLocation;

    }

    /** True when the file was downloaded and written. */
    public boolean doWork() {
        try {
            // The name is URL-encoded so that spaces or '&' in it cannot split the query string.
            URL url = new URL(ApiUrls.API_URL + "transitMap/download?name=" + URLEncoder.encode(fileName));
            URLConnection urlConnection = url.openConnection();

            urlConnection.addRequestProperty("X-Pragma", ApiConstants.PRAGMA_VALUE);

            urlConnection.connect();

            // download the file
            InputStream input = new BufferedInputStream(urlConnection.getInputStream());
            OutputStream output = new FileOutputStream(baseLocation + fileName);

            // Copies in 1024-byte chunks. Only the first count bytes of each read are written,
            // because the last chunk is usually shorter.
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            output.close();
            input.close();

            return true;

        } catch (Exception e) {

            return false;
        }
    }
}
