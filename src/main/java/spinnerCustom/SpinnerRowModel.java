package spinnerCustom;

/**
 * One row of a spinner: an id (the value stored when the row is chosen), an icon drawable
 * resource id (0 for none; every caller passes 0) and the title shown.
 */
public class SpinnerRowModel {

    private final int id;
    private final int imageId;
    private final String title;

    public SpinnerRowModel(int id, int imageId, String title) {
        this.id = id;
        this.imageId = imageId;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
