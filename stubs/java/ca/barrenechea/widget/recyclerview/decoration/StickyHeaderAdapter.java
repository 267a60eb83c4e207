// Stand-in for the barrenechea sticky-headers library's StickyHeaderAdapter, which no registry here serves: only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Supplies the headers that StickyHeaderDecoration draws; rows with equal ids share one header. */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder>
{
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
