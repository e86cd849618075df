/*
 * Shrinks a bitmap and encodes it as PNG and then Base64. It posts the result as a multipart form
 * together with an appointment id and a user id. uploadSingleImage does the scaling and encoding
 * and passes the text to doUploadinBackground, which makes the blocking HTTP call and reads the
 * reply. getBytesFromFile is a separate helper that reads a whole file into memory; the upload
 * path in this class does not call it.
 */
package com.quamezo.noqueue.BackGround;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class ImageUploadUtility {

    /**
     * Returns the upload result as the text "true" or "false". If any step throws, it returns the
     * exception's message instead, and that message can be null.
     */
    public String uploadSingleImage(Bitmap bitmapToUpload,String AppId,String UserId) {

        String returnString=null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
//define the size you want here
            int h = 200; // height in pixels
            int w = 200; // width in pixels
            // Scales to a fixed 200 by 200 pixels whatever the source aspect ratio, with filtering
            // off.
            Bitmap bm = Bitmap.createScaledBitmap(bitmapToUpload, w, h, false);
            // PNG is lossless, so Android ignores the quality value 50 here.
            bm.compress(Bitmap.CompressFormat.PNG, 50, bao);
            // NO_WRAP keeps the Base64 text on one line with no newline characters, since it is
            // sent as a plain form field. The "test" value fills the title argument, which the
            // upload never reads.
            returnString = String.valueOf(doUploadinBackground(Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP),"test",AppId,UserId));

        } catch (IOException e) {
            returnString = e.getMessage();
        }catch(Exception e)
        {
            returnString = e.getMessage();
        }
        return returnString;
    }

    static boolean doUploadinBackground(String imagestringBase64, String title,String AppId,String UserId) throws Exception {
        PostMethod filePost = new PostMethod("http://clinic.tokenhost.example:803/mobile/AddPrescription?");

        HttpClient client = new HttpClient();
        client.getHttpConnectionManager().
                getParams().setConnectionTimeout(100000000);
        Part[] parts = null;
        // Three text fields are sent in a fixed order: AppointmentId, Prescription (the Base64
        // image) and UserId. The image travels as a string part, not as a file part.
        parts =  new Part[3];
        // Add a field 
        StringPart sp = new StringPart("AppointmentId", AppId);
        parts[0] = sp;
        sp = new StringPart("Prescription", imagestringBase64);
        parts[1] = sp;
        sp = new StringPart("UserId", UserId);
        parts[2] = sp;
        filePost.setRequestEntity(new MultipartRequestEntity(parts,
                filePost.getParams()));
        client.executeMethod(filePost);
        String responseString = filePost.getResponseBodyAsString();
        // The connection is released once the body has been read as a string. If executeMethod
        // throws, the exception goes up to uploadSingleImage, which turns it into its message.
        filePost.releaseConnection();
        // Only an exact, case-sensitive "SUCCESS" body counts as success; a trailing space or
        // newline gives false.
        return (responseString.equals("SUCCESS"));

    }


    /**
     * Reads the whole file into one array sized from file.length() cast to int.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read can return fewer bytes than requested, so the loop advances offset until the array
        // is full or read returns -1 at end of stream.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
}
