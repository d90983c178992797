/*
 * Room entity for the custom_emotion table, with one row per customEmotionId holding an image
 * path, height, width and an original string. Instances are filled either through setters or the
 * nested builder. Room reads and writes the private fields through the getter and setter pairs.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "custom_emotion")
public class CustomEmotionEntity {
    @PrimaryKey
    private long customEmotionId;
    private String imagePath;
    /**
     * Height and width are plain ints with no unit or range enforced here; unset values stay 0.
     */
    private int height;
    private int width;
    /**
     * Stored and returned unchanged; nothing in this class reads it.
     */
    private String original;

    public long getCustomEmotionId() {
        return customEmotionId;
    }

    public void setCustomEmotionId(long customEmotionId) {
        this.customEmotionId = customEmotionId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    /**
     * Fills one entity in place, and build returns that same instance each time rather than a
     * copy, so a with call made after build changes the entity already handed out.
     */
    public static final class CustomEmotionEntityBuilder {
        private final CustomEmotionEntity entity = new CustomEmotionEntity();

        private CustomEmotionEntityBuilder() {
        }

        /**
         * The constructor is private, so this factory is the only way to get a builder.
         */
        public static CustomEmotionEntityBuilder aCustomEmotionEntity() {
            return new CustomEmotionEntityBuilder();
        }

        public CustomEmotionEntityBuilder withImagePath(String imagePath) {
            entity.imagePath = imagePath;
            return this;
        }

        public CustomEmotionEntityBuilder withHeight(int height) {
            entity.height = height;
            return this;
        }

        public CustomEmotionEntityBuilder withOriginal(String original) {
            entity.original = original;
            return this;
        }

        public CustomEmotionEntityBuilder withWidth(int width) {
            entity.width = width;
            return this;
        }

        public CustomEmotionEntityBuilder withCustomEmotionId(long customEmotionId) {
            entity.customEmotionId = customEmotionId;
            return this;
        }

        /**
         * Performs no validation; fields never set keep their Java defaults of 0 or null.
         */
        public CustomEmotionEntity build() {
            return entity;
        }
    }
}
