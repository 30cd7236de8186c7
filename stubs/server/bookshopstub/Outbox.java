package bookshopstub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folder where the server leaves what it would send out: SMS codes (sms.txt), e-mails
 * (mail.txt), feedback (feedback.txt) and library exports (CSV files).
 */
class Outbox {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;

    Outbox(File dir) {
        this.dir = dir;
    }

    File append(String fileName, String text) throws IOException {
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        return write(fileName, ("[" + stamp + "]\n" + text + "\n\n").getBytes(UTF8), true);
    }

    File write(String fileName, byte[] data, boolean append) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Klasör oluşturulamadı: " + dir);
        }
        File file = new File(dir, fileName);
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }
}
