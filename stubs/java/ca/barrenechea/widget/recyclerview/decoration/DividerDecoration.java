// Stand-in for the barrenechea sticky-headers library's DividerDecoration, which no registry here serves: only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/** A vertical-list divider; the drawing is left to androidx's DividerItemDecoration. */
public class DividerDecoration extends DividerItemDecoration
{
    private DividerDecoration(Context context)
    {
        super(context, VERTICAL);
    }

    public static class Builder
    {
        private final Context context;

        public Builder(Context context)
        {
            this.context = context;
        }

        public DividerDecoration build()
        {
            return new DividerDecoration(context);
        }
    }
}
