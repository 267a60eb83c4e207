// Stand-in for the barrenechea sticky-headers library's StickyHeaderDecoration, which no registry here serves: only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first row of each header id, and pins the current group's header to
 * the top of the list until the next group's header pushes it up.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter)
    {
        this.adapter = adapter;
    }

    private boolean startsGroup(int position)
    {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /** The header for the position's id, created and bound once, measured to the parent's width. */
    private View header(RecyclerView parent, int position)
    {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null)
        {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View v = holder.itemView;
        if (v.isLayoutRequested() || v.getMeasuredWidth() != parent.getWidth())
        {
            v.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        return v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position))
        {
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        boolean first = true;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !(first || startsGroup(position)))
            {
                continue;
            }
            View header = header(parent, position);
            int y = child.getTop() - header.getHeight();
            if (first)
            {
                y = Math.max(0, y);
                // The next group's header, sitting above its first row, pushes this one up.
                for (int j = i + 1; j < parent.getChildCount(); j++)
                {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition))
                    {
                        int nextTop = next.getTop() - header(parent, nextPosition).getHeight();
                        y = Math.min(y, nextTop - header.getHeight());
                        break;
                    }
                }
                first = false;
            }
            canvas.save();
            canvas.translate(0, y);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
