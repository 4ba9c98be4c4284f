package spinnerCustom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import newsoft.helpdesk.R;

/**
 * Spinner adapter for SpinnerRowModel rows: the closed spinner shows the row's title in the
 * TextView {@code title} of the layout given to the constructor (R.layout.spinner_item_row_date),
 * the drop-down list in the TextView {@code title} of R.layout.myspinner_selector (or of the
 * layout set with setDropDownViewResource). getSelectedItem() returns the SpinnerRowModel.
 */
public class CustomSpinnerAdapterDate extends ArrayAdapter<SpinnerRowModel> {

    private final LayoutInflater inflater;
    private final int resource;
    private int dropDownResource = R.layout.myspinner_selector;

    public CustomSpinnerAdapterDate(Context context, int resource, List<SpinnerRowModel> items) {
        super(context, resource, items);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, dropDownResource);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        if (title == null && view instanceof TextView) {
            title = (TextView) view;
        }
        SpinnerRowModel item = getItem(position);
        if (title != null && item != null) {
            title.setText(item.getTitle());
        }
        return view;
    }
}
