/*
 * Holds one contact's identity, name, number, presence and avatar, lets lists sort it by display
 * name and filter it for display, and serializes it as a Parcel. getDisplayName derives the shown
 * label from name or, failing that, from the comma-separated number, and both comparison methods
 * and toString go through it. Presence is kept internally in status and translated to and from an
 * external code by getStatus and setStatusCode, whose codes statusDrawable turns into an indicator
 * drawable. The avatar lives in photo: loadPhoto fills it from a cached JPEG or starts a
 * main-thread download whose AvatarTarget callback sets photo later, and copyPhoto and
 * getScaledPhoto return circular versions of it.
 */
package com.quadatro.viva.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.image.ImageLoaderHolder;

import java.io.File;
import java.util.Comparator;

/**
 * Contains all information relevant to a single contact
 *
 */
public class ContactInfo2 implements Comparable<ContactInfo2>, Comparator<ContactInfo2>, Parcelable {

    public String alias = "";
    public String organization = "";
    public String searchName = "";
    public long id;
    public String sortKey = "";
    public String name = "";
    public long dateAdded = -1L;
    public String photoPath;
    /**
     * Avatar bitmap; stays null until setPhoto, setPhotoBytes, a cached decode in loadPhoto or a
     * finished download fills it, and loadPhoto returns at once when it is set.
     */
    public Bitmap photo;
    /**
     * Options of the most recent cache decode in loadPhoto, replaced on each decode.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * isDisplayable does not read this flag; it is read back only through isVisible.
     */
    public boolean visible = true; // by default; contact is displayed

    /**
     * Holds a View visibility constant; only View.GONE makes isDisplayable false, so
     * View.INVISIBLE contacts still count as displayable.
     */
    public int viewVisibility = View.VISIBLE;
    /**
     * A value of 0 hides the contact in isDisplayable; any other value, including the default 1,
     * leaves it displayable.
     */
    public int displayMode = 1;

    public String sourceKey = "";
    public String number = "";
    public String thumbKey = "";
    public int groupType;
    public long quadatroId = -1;
    public int relationStatus;
    public int presence;
    public String email = "";
    public long linkedAccountId;

    public String statusText;
    /**
     * Internal presence value; setStatusCode writes it from an external code and getStatus
     * translates it back, while setStatus stores a raw internal value unchanged.
     */
    public int status;

    /**
     * Also serves as the group flag through isGroup and setGroup, so marking a contact as a group
     * makes isFavorite return true as well.
     */
    public boolean favorite;
    public boolean blocked;
    public int mediaType;
    public boolean selected;
    public long lastUpdate;
    public int index;

    public String avatarUrl;
    public long rawContactId = -1L;
    /**
     * Set by loadPhoto to the expected cache file path even when that file does not exist.
     */
    public String cachePath;
    /**
     * Keeps the pending download target reachable from this contact until its callback runs; each
     * new download replaces it.
     */
    private AvatarTarget avatarTarget;

    /**
     * Ignores this instance and orders the two arguments by display name, case-insensitively,
     * exactly as compareTo does.
     */
    @Override
    public int compare(ContactInfo2 object1, ContactInfo2 object2) {
        return compareByName(object1, object2);
    }

    /**
     * Ordering can change the contact, because getDisplayName may copy a number into an empty
     * name; names differing only in letter case compare as 0.
     */
    @Override
    public int compareTo(ContactInfo2 another) {
        return this.getDisplayName(false).compareToIgnoreCase(another.getDisplayName(false));
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isDisplayable() {
        if (displayMode == 0 || viewVisibility == View.GONE) {
            return false;
        }
        return true;
    }

    /**
     * Returns a circular version of photo made by BitmapUtils.toCircleBitmapSafe, or null when
     * there is no photo.
     */
    public Bitmap copyPhoto() {
        if (photo != null) {
            return BitmapUtils.toCircleBitmapSafe(photo);

        } else {
            return photo;
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Takes the external codes returned by getStatus: 5 is online, 2 away, 4 busy, and every other
     * code, including 3, 6, 7 and the default 1, gives the offline drawable.
     */
    public static int statusDrawable(int statusCode) {
        int resId; // default offline status
        switch (statusCode) {

            case 5:
                resId = R.drawable.rounded_onlinestatus;
                break;

            case 2:
                resId = R.drawable.rounded_awaystatus;
                break;

            case 4:
                resId = R.drawable.rounded_busystatus;
                break;

            default:
                resId = R.drawable.rounded_offlinestatus;
                break;
        }
        return resId;
    }

    public int compareByName(ContactInfo2 a, ContactInfo2 b) {
        return a.getDisplayName(false).compareToIgnoreCase(b.getDisplayName(false));
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }

    /**
     * Keeps identity equality from Object, so two instances with the same id are not equal; the
     * inherited hashCode stays consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public long getId() {
        return id;
    }

    /**
     * The account of the contact is its id.
     */
    public long getAccountId() {
        return id;
    }

    public String getPhoneNumber() {
        return number;
    }

    /** A group is told by the accounts' isgroup column, which loadContact keeps in favorite. */
    public boolean isGroup() {
        return favorite;
    }

    public void setGroup(boolean group) {
        this.favorite = group;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    public long getQuadatroId() {
        return quadatroId;
    }

    public void setQuadatroId(long quadatroId) {
        this.quadatroId = quadatroId;
    }

    /**
     * 1 when the account is blocked, 0 otherwise.
     */
    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLinkedAccountId(long linkedAccountId) {
        this.linkedAccountId = linkedAccountId;
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Translates the internal status into the external code: 1 becomes 5, 2 becomes 3, 5 becomes
     * 2, 4, 6 and 7 stay as they are, and anything else, including 0 and 3, becomes 1. For example
     * setStatusCode(3) stores 2 and getStatus then returns 3 again.
     */
    public int getStatus() {
        int statusCode = 1;
        switch (this.status) {

            case 1:
                statusCode = 5;
                break;

            case 2:
                statusCode = 3;
                break;

            case 4:
                statusCode = 4;
                break;

            case 5:
                statusCode = 2;
                break;

            case 6:
                statusCode = 6;
                break;

            case 7:
                statusCode = 7;
                break;

            default:
                break;

        }
        return statusCode;
    }

    /**
     * Inverse of getStatus for codes 1 to 7: 1 stores 0, 2 stores 5, 3 stores 2, 5 stores 1, and
     * 4, 6 and 7 store themselves. A code outside 1 to 7 leaves status unchanged.
     */
    public void setStatusCode(int status_code) {
        switch (status_code) {

            case 1:
                status = 0;
                break;

            case 2:
                status = 5;
                break;

            case 3:
                status = 2;
                break;

            case 4:
                status = 4;
                break;

            case 5:
                status = 1;
                break;

            case 6:
                status = 6;
                break;

            case 7:
                status = 7;
                break;

            default:
                break;

        }
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sort_key) {
        this.sortKey = sort_key;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(Bitmap photo) {

        this.photo = photo;
    }

    /**
     * A null array leaves the current photo untouched; otherwise photo takes whatever
     * BitmapUtils.decodeByteArray returns.
     */
    public void setPhotoBytes(byte[] photo) {
        if (photo != null) {
            this.photo = BitmapUtils.decodeByteArray(photo);
        }
    }

    /**
     * Falls back to the number when name is empty, writing the derived label into name so later
     * calls return it directly. The number is split on commas; with exactly two parts the second
     * is used, otherwise the first, and a leading 00 becomes +, so x,00123 gives +123. With
     * excludeUnknowns a stored Unknown is cleared first so it too falls back to the number; with
     * no name and no number it returns Unknown without storing it.
     */
    public String getDisplayName(boolean excludeUnknowns) {

        if (excludeUnknowns) {
            if (TextUtils.equals("Unknown", name)) {
                name = "";
            }
        }

        // A name of Unknown kept because excludeUnknowns is false enters this block but skips the
        // inner branch and is returned as it is.
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, "Unknown")) {
            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(number)) {
                    return "Unknown";

                } else {
                    String[] items = number.split(",");
                    if (items.length == 2) {
                        name = items[1].startsWith("00") ? items[1].replaceFirst("00", "+") : items[1];

                    } else {
                        name = items[0].startsWith("00") ? items[0].replaceFirst("00", "+") : items[0];
                    }
                }
            }
        }
        return name;
    }

    /**
     * Shares getDisplayName's side effect, so printing a contact can fill an empty name from its
     * number.
     */
    public String toString() {
        return getDisplayName(false);
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * A null argument is ignored and the previous value, initially an empty string, is kept.
     */
    public void setOrganization(String organization) {
        if (organization != null) {
            this.organization = organization;
        }
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Loads the cached thumbnail, or starts downloading it when none is cached.
     */
    public boolean loadPhoto(final Context context) {
        // The result is true when photo is set or a download has been started, and false only when
        // an error was caught before either happened.
        boolean atLeastOne = true;

        if (photo != null) {
            return true;
        }

        try {
            // Negative ids use the same file as their positive counterpart, so ids 7 and -7 both
            // read 7.jpg in the thumbnail directory.
            long id = Math.abs(this.id);
            cachePath = VivaAppManager.getInstance(context.getApplicationContext()).getProfileThumbPath() + "/" + id + ".jpg";

            // attempt to load thumb from the cache file directly
            final File file = new File(cachePath);
            // An empty file is treated like a missing cache entry and skipped.
            if (file.exists() && file.length() > 0) {

                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                // A sample size of 8 keeps one pixel in eight along each side, so an 800x800
                // thumbnail decodes to 100x100, a sixty-fourth of the pixels; RGB_565 also drops
                // alpha and uses two bytes per pixel.
                decodeOptions.inSampleSize = 8;
                photo = BitmapFactory.decodeFile(cachePath, decodeOptions);
            }

            // Reached when there was no usable cache file or its decode returned null.
            if (photo == null) {
                // The download is resized to a square of 100 dp in pixels, for example 300 px on a
                // screen density of 3.
                final int size = AppUtils.dpToPx(context, 100f);
                final String pinUri = ContactSyncUtils.buildClientPinUri(id, thumbKey).toString();
                final Runnable downloadTask = new Runnable() {
                    @Override
                    public void run() {
                        // The id is made absolute here as well, matching the id used for the cache
                        // path above.
                        AvatarTarget target = new AvatarTarget(context.getApplicationContext(), Math.abs(ContactInfo2.this.id));
                        avatarTarget = target;
                        ImageLoaderHolder.getInstance().load(pinUri).resize(size, size).into(target);
                    }
                };

                // The load is started on the main thread, directly when already there and
                // otherwise by posting to a Handler; in the posted case avatarTarget is set only
                // after loadPhoto has returned.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    downloadTask.run();

                } else {
                    new Handler(Looper.getMainLooper()).post(downloadTask);
                }
                // Returns true although photo is still null; AvatarTarget fills it asynchronously
                // when the download succeeds.
                return true;
            }

        } catch (OutOfMemoryError e) {
            // After an out-of-memory error a collection is requested and control falls through,
            // returning false unless photo was already set.
            System.gc();

        } catch (Exception e) {
            e.getMessage();
        }

        if (photo == null) {
            atLeastOne = false;
        }

        return atLeastOne;
    }

    public void setFavorite(boolean fav) {
        this.favorite = fav;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPhotoPath(String path) {
        this.photoPath = path;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Bitmap getPhotoFor(Context context) {
        return photo;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Photos narrower than the balbale_image_size dimension are replaced in place by a square of
     * that size, so a 40x60 photo with a 96 px dimension becomes 96x96; wider photos keep their
     * size. photo keeps the scaled version and the caller gets its circular form.
     */
    public Bitmap getScaledPhoto(Context context) {
        if (photo == null) {
            return null;
        }

        int size = context.getResources().getDimensionPixelSize(R.dimen.balbale_image_size);
        if (photo.getWidth() < size) {
            photo = Bitmap.createScaledBitmap(photo, size, size, true);
        }
        return copyPhoto();
    }

    public void setSourceKey(String sourcekey) {
        this.sourceKey = sourcekey;
    }

    public String getSourceKey() {
        return this.sourceKey;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        if (searchName != null) {
            this.searchName = searchName;
        }
    }

    public void setAlias(String alias) {
        if (alias != null) {
            this.alias = alias;
        }
    }

    public String getAlias() {
        return alias;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve fields in a fixed order that readFromParcel reads back in the same order, so
     * any added field must take the same position in both; favorite is written as a byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeLong(id);
        dest.writeString(sortKey);
        dest.writeString(alias);
        dest.writeLong(dateAdded);
        dest.writeString(sourceKey);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeString(thumbKey);
        dest.writeString(statusText);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(viewVisibility);
    }

    /**
     * Inner, non-static class, so each instance updates the contact that created it once the
     * download succeeds.
     */
    public class AvatarTarget implements Target {

        public Context context;
        public long contactId;

        public AvatarTarget(Context context, long contactId) {
            this.context = context;
            this.contactId = contactId;
        }

        /**
         * Hands the bitmap to VivaAppManager under contactId, then sets it as this contact's
         * photo.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            VivaAppManager.getInstance(context).saveProfileBitmap(contactId, bitmap);
            setPhoto(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        /**
         * On failure photo stays null, so the next loadPhoto call starts another download.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }
    }

    /**
     * Parcelable rebuilds instances through this creator, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<ContactInfo2> CREATOR = new Creator<ContactInfo2>() {

        @Override
        public ContactInfo2 createFromParcel(Parcel in) {
            return new ContactInfo2(in);
        }

        @Override
        public ContactInfo2[] newArray(int size) {
            return new ContactInfo2[size];
        }
    };

    /**
     * Fields not in the parcel, such as photo, email and quadatroId, keep their initial values
     * when called from the Parcel constructor, for example quadatroId -1 and displayMode 1.
     */
    public void readFromParcel(Parcel in) {
        number = in.readString();
        id = in.readLong();
        sortKey = in.readString();
        alias = in.readString();
        dateAdded = in.readLong();
        sourceKey = in.readString();
        name = in.readString();
        status = in.readInt();
        thumbKey = in.readString();
        statusText = in.readString();
        favorite = in.readByte() != 0;
        viewVisibility = in.readInt();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }

    public ContactInfo2() {
    }

    public ContactInfo2(Parcel in) {
        readFromParcel(in);
    }

    public static long getIdOf(ContactInfo2 info) {
        return info.id;
    }

    /**
     * Returns the same bitmap it stores, so a caller can set and use it in one expression.
     */
    public static Bitmap setPhotoOf(ContactInfo2 info, Bitmap bitmap) {
        info.setPhoto(bitmap);
        return bitmap;
    }
}
