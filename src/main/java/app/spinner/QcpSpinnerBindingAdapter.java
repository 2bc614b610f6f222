package app.spinner;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.InverseBindingListener;

import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Two-way binding adapters for the feedback form's spinners of QcpDataObject: a spinner shows the
 * items' values, selects the bound item, and reports each selection to the binding, which reads
 * it back with getSelectedItem.
 */
public class QcpSpinnerBindingAdapter {

    private QcpSpinnerBindingAdapter() {
    }

    /**
     * Shows items (a new list replaces the adapter), selects the item equal to selected, and calls
     * selectionChanged after each selection the spinner makes.
     */
    public static void bindSpinner(AppCompatSpinner spinner, List<QcpDataObject> items,
            QcpDataObject selected, final InverseBindingListener selectionChanged) {
        List<QcpDataObject> shown = items == null ? Collections.<QcpDataObject>emptyList() : items;
        SpinnerAdapter current = spinner.getAdapter();
        if (!(current instanceof ItemsAdapter) || !((ItemsAdapter) current).items.equals(shown)) {
            spinner.setAdapter(new ItemsAdapter(spinner.getContext(), shown));
        }
        int position = shown.indexOf(selected);
        if (position >= 0 && position != spinner.getSelectedItemPosition()) {
            spinner.setSelection(position);
        }
        if (selectionChanged == null) {
            spinner.setOnItemSelectedListener(null);
            return;
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionChanged.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectionChanged.onChange();
            }
        });
    }

    /** The item the spinner has selected, or null with no items. */
    public static QcpDataObject getSelectedItem(AppCompatSpinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int position = spinner.getSelectedItemPosition();
        if (!(adapter instanceof ItemsAdapter) || position < 0) {
            return null;
        }
        return ((ItemsAdapter) adapter).items.get(position);
    }

    /** Shows each item's value and keeps the items themselves for getSelectedItem. */
    private static final class ItemsAdapter extends ArrayAdapter<String> {
        final List<QcpDataObject> items;

        ItemsAdapter(Context context, List<QcpDataObject> items) {
            super(context, android.R.layout.simple_spinner_item, values(items));
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.items = new ArrayList<>(items);
        }

        private static List<String> values(List<QcpDataObject> items) {
            List<String> values = new ArrayList<>();
            for (QcpDataObject item : items) {
                values.add(item.getValue());
            }
            return values;
        }
    }
}
