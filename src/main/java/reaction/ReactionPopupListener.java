package reaction;

public interface ReactionPopupListener {

    void onSelected(PopupError reaction);

    void onDismissed();
}
