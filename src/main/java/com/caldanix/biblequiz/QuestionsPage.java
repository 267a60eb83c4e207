/*
 * Lists the questions each team has reached in the current game, grouped under sticky headers that
 * name the team. onCreate flattens every team's questions into one list and records, for each
 * team, a header holding the running end position. The adapter's getHeaderId and
 * onBindHeaderViewHolder search those headers to find which team a row belongs to. Tapping a row
 * opens a dialog with the correct answer and reference, and offers to compose a report email for
 * that question.
 */
package com.caldanix.biblequiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.QuestionItem;
import com.caldanix.biblequiz.internal.TeamItem;
import com.caldanix.biblequiz.ui.Typefaces;
import com.caldanix.biblequiz.util.SoundManager;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class QuestionsPage extends Activity
{
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept as a field; it draws the team headers over the rows instead of adding header rows to
     * the adapter.
     */
    private StickyHeaderDecoration mDecor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.questions_page);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoundManager.playButton(QuestionsPage.this);
                finish();
            }
        });

        TextView textTitle = findViewById(R.id.textQuestions);

        // The title keeps its layout font when Typefaces.get returns null.
        Typeface type = Typefaces.get(getBaseContext(), "fonts/test.ttf");

        if (type != null)
        {
            textTitle.setTypeface(type);
        }

        // The list gets a fixed size, a linear layout and a divider before the adapter is
        // attached.
        mRecyclerView = findViewById(R.id.questionlist);
        DividerDecoration divider = new DividerDecoration.Builder(this)
            .build();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(divider);

        // Team order here sets the order of both the rows and the headers.
        List<TeamItem> teams = GameStateObject.getInstance().getTeams();

        // Final because the click listener below reads it to open the tapped item.
        final List<QuestionItem> questions = new ArrayList<>();
        List<HeaderItem> teamHeaders = new ArrayList<>();

        // Each header's questionNumber is the running total of the listed questions, so it marks
        // the exclusive end of that team's block. For example, teams at question 3 and 5 give
        // headers 3 and 8: positions 0-2 belong to the first team and 3-7 to the second.
        for (TeamItem t : teams)
        {
            // Questions 1 through the team's question number are listed, capped at 15. A team at
            // question 20 adds 15 rows, so its header total grows by 15.
            for (int i = 1; i <= t.getQuestionNumber(); i++)
            {
                if (i > 15)
                {
                    break;
                }
                // Each question is looked up by team and number from the shared game state.
                QuestionItem qI = GameStateObject.getInstance().getQuestion(t, i);

                questions.add(qI);
            }

            HeaderItem item = new HeaderItem();
            item.questionNumber = questions.size();
            item.teamName = t.getTeamName();
            teamHeaders.add(item);
        }

        // specify an adapter
        QuestionAdapter mAdapter = new QuestionAdapter(questions, teamHeaders);
        mDecor = new StickyHeaderDecoration(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
        // Index 1 places the header decoration after the divider in the decoration order.
        mRecyclerView.addItemDecoration(mDecor, 1);

        // Because headers are decorations rather than rows, the clicked position indexes the
        // questions list directly.
        RecyclerItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClicked(RecyclerView recyclerView, final int position, View v)
            {
                AlertDialog.Builder infoDialog = new AlertDialog.Builder(QuestionsPage.this);

                // The message holds the correct answer, a blank line, then the reference, each
                // after its localized label; the question text becomes the title.
                StringBuffer infoText = new StringBuffer();

                infoText.append(getString(R.string.correctAnswer)).append(" ").append(questions.get(position).correctAnswer);
                infoText.append("\n\n").append(getString(R.string.strReference)).append(" ").append(questions.get(position).reference);

                infoDialog.setMessage(infoText.toString()).setTitle(questions.get(position).question);
                infoDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });

                // The report button builds a prefilled email body with the question text, its
                // answer, a space for the user's description, and the question id.
                infoDialog.setNeutralButton(getString(R.string.strReportQuestion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        StringBuffer emailBody = new StringBuffer();
                        emailBody.append("Frågan \"").append(questions.get(position).question).append("\" med svaret \"");
                        emailBody.append(questions.get(position).correctAnswer).append("\" är felaktig.\n--------------\n");
                        emailBody.append("Felet är (exempel felstavning, felaktigt svar osv):\n\n\n\n");
                        emailBody.append("\n--------------\n").append("Intern information: (ID: ").append(questions.get(position).id).append(")\n");
                        // Subject and body pass through Uri.encode so quotes, spaces and newlines
                        // survive inside the mailto URI; ACTION_SENDTO limits the choice to apps
                        // that handle that scheme.
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:reports@quiz-app.example?subject=" + Uri.encode("Felaktig fråga") + "&body=" + Uri.encode(emailBody.toString())));

                        // The chooser lets the user pick the mail app and is titled with a
                        // localized string.
                        QuestionsPage.this.startActivity(Intent.createChooser(i, getString(R.string.errIncorrectQuestion)));

                        dialog.dismiss();
                    }
                });

                AlertDialog alert = infoDialog.create();
                alert.show();
            }
        });
    }

    /**
     * One per team: questionNumber is the exclusive end position of that team's rows in the flat
     * list, and teamName is the header text.
     */
    static class HeaderItem
    {
        int questionNumber;
        String teamName;
    }

    static class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> implements StickyHeaderAdapter<QuestionAdapter.HeaderHolder>
    {
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTextView;
            public ViewHolder(TextView v)
            {
                super(v);
                mTextView = v;
            }
        }

        public static class HeaderHolder extends RecyclerView.ViewHolder
        {
            public TextView mHeader;

            public HeaderHolder(TextView v)
            {
                super(v);
                mHeader = v;
            }
        }

        /**
         * Returns the index of the first header whose end exceeds the position. With ends 3 and 8,
         * position 4 fails 4 < 3, passes 4 < 8, and returns 1. A team with no questions repeats
         * the previous end, so no position ever maps to it. Positions past the last end return 0.
         */
        @Override
        public long getHeaderId(int position)
        {
            for (int i = 0; i < mHeaders.size(); i++)
            {
                if (position < mHeaders.get(i).questionNumber)
                {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            TextView v = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_header, parent, false);

            return new HeaderHolder(v);
        }

        /**
         * Uses the same search as getHeaderId to pick the team name; when no header matches, the
         * header text is empty.
         */
        @Override
        public void onBindHeaderViewHolder(HeaderHolder viewholder, int position)
        {
            String teamName = "";

            for (int i = 0; i < mHeaders.size(); i++)
            {
                if (position < mHeaders.get(i).questionNumber)
                {
                    teamName = mHeaders.get(i).teamName;
                    break;
                }
            }

            viewholder.mHeader.setText(teamName);
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public QuestionAdapter(List<QuestionItem> myDataset, List<HeaderItem> headers)
        {
            mDataset = myDataset;
            mHeaders = headers;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public QuestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            TextView v = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_item, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            // Rows show only the question text; the answer and reference appear in the click
            // dialog.
            holder.mTextView.setText(mDataset.get(position).question);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount()
        {
            // The count covers the flattened questions only, since headers are not rows.
            return mDataset.size();
        }

        private List<QuestionItem> mDataset;
        private List<HeaderItem> mHeaders;


    }
}
