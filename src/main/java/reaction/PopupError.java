package reaction;

/**
 * The choice a {@link ReactionPopup} hands to its listener: the reaction type picked.
 */
public class PopupError {

    public int reactionType;

    public PopupError(int reactionType) {
        this.reactionType = reactionType;
    }
}
