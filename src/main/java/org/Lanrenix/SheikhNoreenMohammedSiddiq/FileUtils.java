package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    public static String ensureFileProtocol(String uri) {
        if (uri != null) {
            if (uri.toLowerCase().startsWith("file://")) {
                return uri;
            }

            int protocolPos = uri.indexOf("://");

            if (protocolPos == -1) {
                return "file://" + uri;
            }

            return "file" + uri.substring(protocolPos);
        }

        return "file://";
    }

    /**
     * Scans back from the end past every separator and keeps exactly one. For "a//" the scan stops
     * at index 0 and returns substring(0, 2) = "a/". Plain "a" gets one appended, and an empty or
     * all-separator string yields a lone separator.
     */
    public static String ensureSingleTrailingSlash(String value) {
        if (value != null) {
            int ePtr = value.length() - 1;
            while (ePtr >= 0) {
                if (value.charAt(ePtr) != File.separatorChar) {
                    if (ePtr == value.length() - 1) {
                        return value + File.separator;
                    }
                    return value.substring(0, ePtr + 2);
                }
                ePtr--;
            }
            return File.separator;
        }
        return File.separator;
    }

    /**
     * Appends one separator only when the last char is not one, and extra trailing separators are
     * kept. For an empty string lastIndexOf gives -1, which equals length - 1, so it comes back
     * empty rather than as a separator.
     */
    public static String ensureTrailingSlash(String value) {
        if (value != null) {
            return value.lastIndexOf(File.separatorChar) != value.length() - 1 ? value + File.separator : value;
        }
        return File.separator;
    }

    /**
     * Paths starting with "file:" are returned as they are. Otherwise fileName is joined to the
     * folder part of title, and an empty folder part gives "".
     */
    public static String getAbsolutePath(String fileName, String title) {
        if (fileName != null) {
            if (isExternal(fileName)) {
                return fileName;
            }

            String path = getFolderPath(title, false);

            if (path == null || path.length() <= 0) {
                return "";
            }

            return path + File.separator + fileName;
        }

        return "";
    }

    /**
     * Uses the last dot: "a.tar.gz" gives "gz", or ".gz" with keepDot. A name with no dot gives
     * "".
     */
    public static String getExtension(String fileName, boolean keepDot) {
        if (fileName != null) {
            int extPos = fileName.lastIndexOf('.');
            if (extPos >= 0) {
                if (!keepDot) {
                    extPos++;
                }

                return fileName.substring(extPos);
            }
        }

        return "";
    }

    /**
     * Cuts at the last separator. A separator at index 0 fails the > 0 test, so "/x" gives "",
     * while "/sd/a.txt" gives "/sd", or "/sd/" with keepSlash.
     */
    public static String getFolderPath(String fileName, boolean keepSlash) {
        if (fileName != null) {
            int ePtr = fileName.lastIndexOf(File.separator);
            if (ePtr > 0) {
                if (keepSlash) {
                    ePtr++;
                }
                return fileName.substring(0, ePtr);
            }
        }
        return "";
    }

    /**
     * "photo.jpg" with "_small" gives "photo_small.jpg"; without a dot the addition is appended at
     * the end.
     */
    public static String insertBeforeExtension(String source, String addenum) {
        if (source != null) {
            int ePtr = source.lastIndexOf('.');
            if (ePtr >= 0) {
                StringBuilder retval = new StringBuilder(source);
                retval.insert(ePtr, addenum);
                return retval.toString();
            }

            return source + addenum;
        }
        return "";
    }

    public static boolean isExternal(String path) {
        if (path != null) {
            // Requiring more than four chars keeps substring(0, 5) in range.
            if (path.length() > 4) {
                if ("file:".equalsIgnoreCase(path.substring(0, 5))) {
                    return true;
                }
            }
        }

        return false;
    }

    static public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Media mounted read-only counts as readable here but not as writeable below.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static public boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Copies until end of stream, or until a positive limit is reached; a limit of 0 or less reads
     * everything. The limit is checked only after each whole chunk, so the result can pass it by
     * up to 8191 bytes. The stream is not closed here.
     */
    static byte[] readBytes(InputStream inputStream, int limit) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];

        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
                if (limit > 0 && byteBuffer.size() >= limit) {
                    break;
                }
            }
        } catch (IOException e) {
            // This method declares no IOException, so the read failure reaches the caller with its
            // original type and no throws clause.
            throw sneakyThrow(e);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Chars from reader are encoded with charSet into the byte buffer, so the limit counts encoded
     * bytes that have reached the buffer, not chars. A null reader gives an empty array, and the
     * reader is not closed here.
     */
    static byte[] readBytes(Reader reader, int limit, String charSet) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        if (reader != null) {
            OutputStreamWriter writer = new OutputStreamWriter(byteBuffer, charSet);

            int bufferSize = 8192;
            char[] buffer = new char[bufferSize];

            int len;
            while ((len = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
                if (limit > 0 && byteBuffer.size() >= limit) {
                    break;
                }
            }

            // The writer buffers encoded output, so without this flush the last bytes would be
            // missing from toByteArray.
            writer.flush();
        }

        return byteBuffer.toByteArray();
    }

    static ByteArrayInputStream readToByteArrayInputStream(FileInputStream fileInputStream, int limit) {
        if (fileInputStream != null) {
            // The caller keeps ownership of the stream, and it stays open.
            return new ByteArrayInputStream(FileUtils.readBytes(fileInputStream, limit));
        }
        return null;
    }

    /**
     * Loads the file at filePath into memory and closes the opened stream even when reading fails.
     * A FileNotFoundException escapes unchecked via sneakyThrow, while a failed close is only
     * printed. A null path gives null.
     */
    static ByteArrayInputStream readToByteArrayInputStream(String filePath, int limit) {
        if (filePath != null) {
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(filePath);
                return new ByteArrayInputStream(FileUtils.readBytes(fileInputStream, limit));
            } catch (IOException e) {
                throw sneakyThrow(e);
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes the stream with charSet, passes it through EntityFixingReader, then re-encodes it
     * with the same charSet, so the bytes returned keep the input's encoding. IOExceptions
     * propagate as declared; only a failing close is swallowed.
     */
    static ByteArrayInputStream readToByteArrayInputStreamFixingXmlEntities(FileInputStream fileInputStream, int limit, String charSet) throws IOException {
        if (fileInputStream != null) {
            EntityFixingReader reader = null;

            try {
                reader = new EntityFixingReader(new BufferedReader(new InputStreamReader(fileInputStream, charSet)));
                return new ByteArrayInputStream(FileUtils.readBytes(reader, limit, charSet));
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static boolean testExists(String value) {
        boolean exists = false;

        if (value != null && value.length() > 0) {
            String replaced = value.replaceFirst("file://", "/");
            exists = new File(replaced).exists();
        }

        return exists;
    }

    public static String trimTrailingSlash(String value) {
        if (value != null) {
            // Removes at most one separator: "a//" gives "a/".
            return value.endsWith(File.separator) ? value.substring(0, value.length() - 1) : value;
        }
        return "";
    }

    public static String trimTrailingSlashes(String value) {
        if (value != null) {
            // Strips every trailing separator, so a lone "/" becomes "".
            while (value.endsWith(File.separator)) {
                value = value.substring(0, value.length() - 1);
            }
            return value;
        }
        return "";
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
