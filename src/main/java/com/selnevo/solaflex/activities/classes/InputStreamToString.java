package com.selnevo.solaflex.activities.classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a server reply: the body exactly as the server sent it, as UTF-8 text, with no line break
 * added. Null when the stream cannot be read. The stream is closed either way, so a reply that fails
 * partway doesn't leave its connection open.
 */
public class InputStreamToString {

    public String convertStreamToString(InputStream is) {
        // A null stream gives null, and there is nothing to close.
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1)
                body.write(buffer, 0, read);
            // Decoding happens only after every chunk is in, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays whole.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
