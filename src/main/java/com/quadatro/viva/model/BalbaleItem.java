package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Balbale (social feed) model. Public fields without annotations: each field name,
 * capitalisation included, is its JSON key.
 */
public class BalbaleItem {

    public static class SocialUser implements Serializable {

        public long Id;

        public String AccountName;

        public String DisplayName;

        public String VIVAPin;

        public String ProfilePicLastModified;

        public boolean Friend;

        public boolean Following;

        public int MutualFriends;

        public int FollowersCount;

        public int FollowingCount;

        public boolean MeBlocked;

        public boolean OtherBlocked;

        public String getDisplayName() {
            return DisplayName;
        }

        public String getAccountName() {
            return AccountName;
        }

        public boolean isMeBlocked() {
            return MeBlocked;
        }

        public boolean isOtherBlocked() {
            return OtherBlocked;
        }

        public boolean isContainsAnyBlock() {
            return MeBlocked || OtherBlocked;
        }
    }

    public static class Reaction implements Serializable {

        public int TypeId;

        public int Count;

        public Reaction() {
        }

        public Reaction(int typeId, int count) {
            TypeId = typeId;
            Count = count;
        }
    }

    public static class Attachment implements Serializable {

        public int TypeId;

        public String PreviewUrl;

        public String OriginalUrl;

        public String Content;
    }

    public static class Hashtag implements Serializable {

        public int[] Indices;

        public String Text;
    }

    public static class Tag implements Serializable {

        public SocialUser User;

        public int[] Indices;

        public boolean Embedded;
    }

    public static class Tags implements Serializable {

        public ArrayList<Tag> Users;

        public boolean Bulk;

        public String Preview;
    }

    public static class PostLocation implements Serializable {

        public String Type;

        public double[] Coordinates;

        public String Name;
    }

    public static class Interaction implements Serializable {

        public int TypeId;

        public boolean HasInteraction;

        public int Count;
    }

    public static class InteractionDetails implements Serializable {

        public long Id;

        public SocialUser By;

        public String Content;

        public String PostedAt;

        public int TypeId;

        public int MyReaction;

        public ArrayList<Reaction> Reactions;

        public ArrayList<Interaction> Interactions;

        public ArrayList<InteractionDetails> Details;

        public transient boolean isReply;
    }

    public static class Post implements Serializable, Cloneable {

        public long Id;

        public SocialUser By;

        public String Content;

        public String PostedAt;

        public int ObjectTypeId;

        public int MyReaction;

        public ArrayList<Attachment> Attachments;

        public ArrayList<Reaction> Reactions;

        public ArrayList<Interaction> Interactions;

        public Post OriginalPost;

        public PostLocation Location;

        public ArrayList<Hashtag> Hashtags;

        @SerializedName("Tags")
        public Tags mTags;

        public ArrayList<SocialUser> Suggestions;

        public String ExternalUrl;

        public boolean isObjectTypePost() {
            return ObjectTypeId == 3;
        }

        public boolean isObjectTypeProfilePicture() {
            return ObjectTypeId == 1;
        }

        @Override
        public Post clone() throws CloneNotSupportedException {
            return (Post) super.clone();
        }
    }

    public static class UploadFeedback {

        public String UniqueFileName;
    }

    public static class ResponsePost {

        public long Id;

        public ArrayList<SocialUser> ExcludedTag;
    }

    public static class NewPost {

        public int ObjectTypeId;

        public String Content;

        public ArrayList<Attachment> Attachments;

        public PostLocation Location;

        public ArrayList<Hashtag> Hashtags;

        public Tags Tags;

        public NewPost(int objectTypeId, String content, ArrayList<Attachment> attachments, PostLocation location, ArrayList<Hashtag> hashtags, Tags tags) {
            ObjectTypeId = objectTypeId;
            Content = content;
            Attachments = attachments;
            Location = location;
            Hashtags = hashtags;
            Tags = tags;
        }
    }

    public static class RePost {

        public int ObjectTypeId;

        public long OriginalPostId;

        public RePost(int objectTypeId, long originalPostId) {
            ObjectTypeId = objectTypeId;
            OriginalPostId = originalPostId;
        }
    }

    public static class UndoRepost {

        public int TypeId;

        public long ObjectId;

        public UndoRepost(int typeId, long objectId) {
            TypeId = typeId;
            ObjectId = objectId;
        }
    }
}
