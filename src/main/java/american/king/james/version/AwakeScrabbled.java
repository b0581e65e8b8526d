package american.king.james.version;

/**
 * The favourite verses, listed as HighlightedActivity lists the marked ones, with the same menu.
 */
public class AwakeScrabbled extends HighlightedActivity {

    public AwakeScrabbled() {
        listUri = ChristFornication.FAVORITES_URI;
        listTitle = R.string.favorites;
        emptyMessage = R.string.favorites_empty;
        screenName = "Favorites";
    }
}
