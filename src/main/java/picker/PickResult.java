package picker;

/**
 * One picked image, copied into the picker's folder.
 */
public class PickResult {
    private final String filePath;

    public PickResult(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
