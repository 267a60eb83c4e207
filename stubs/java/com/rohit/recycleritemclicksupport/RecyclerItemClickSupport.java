// Stand-in for the RecyclerItemClickSupport library, which no registry here serves: only the members this app calls.
package com.rohit.recycleritemclicksupport;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/** Reports taps on a RecyclerView's rows, with the row's adapter position. */
public class RecyclerItemClickSupport implements RecyclerView.OnChildAttachStateChangeListener, View.OnClickListener
{
    public interface OnItemClickListener
    {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    // Values never refer to their key, so a list can still be collected.
    private static final Map<RecyclerView, RecyclerItemClickSupport> SUPPORTS = new WeakHashMap<>();

    private OnItemClickListener listener;

    private RecyclerItemClickSupport()
    {
    }

    public static RecyclerItemClickSupport addTo(RecyclerView view)
    {
        RecyclerItemClickSupport support = SUPPORTS.get(view);
        if (support == null)
        {
            support = new RecyclerItemClickSupport();
            view.addOnChildAttachStateChangeListener(support);
            SUPPORTS.put(view, support);
        }
        return support;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public void onChildViewAttachedToWindow(View view)
    {
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view)
    {
        view.setOnClickListener(null);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null && v.getParent() instanceof RecyclerView)
        {
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION)
            {
                listener.onItemClicked(recyclerView, position, v);
            }
        }
    }
}
