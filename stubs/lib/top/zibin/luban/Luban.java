// Small replacement for Luban's Luban, written for this project: only the members the library calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final List<File> files = new ArrayList<>();
        /**
         * Defaults to 0 here, so every file the filter accepts is recompressed; Luban's own
         * default skips files of 100 KB or less.
         */
        private int ignoreBy;
        private String targetDir;
        private CompressionPredicate filter = path -> true;

        private Builder() {
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreBy = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public List<File> get() throws IOException {
            List<File> result = new ArrayList<>();
            for (File file : files) {
                result.add(compress(file));
            }
            return result;
        }

        private File compress(File file) throws IOException {
            if (!filter.apply(file.getPath()) || file.length() <= ignoreBy * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                return file;
            }
            // With no target directory set this stub fails, while Luban falls back to a folder in
            // the app's cache directory.
            File dir = new File(targetDir);
            dir.mkdirs();
            File out = new File(dir, System.nanoTime() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
