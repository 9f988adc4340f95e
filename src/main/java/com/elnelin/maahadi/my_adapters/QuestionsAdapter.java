/*
 * Shows multiple-choice questions in a RecyclerView, each card offering up to five radio options
 * read from a JSON object, a favourite checkbox and a check button. Each bind resets the recycled
 * card, fills the options and installs listeners: a choice records whether it matches the right
 * answer and keeps the question in PreviousQuestionsContentActivity's shared list only while
 * right; the checkbox saves the favourite flag through MainActivity's database handler; the check
 * button reports the last recorded result with colour, icons and a sound. Two stored preferences
 * decide whether the check button and right answer show.
 */
package com.elnelin.maahadi.my_adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.MainActivity;
import com.elnelin.maahadi.PreviousQuestionsContentActivity;
import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TheQuestion;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionsAdapter extends
        RecyclerView.Adapter<QuestionsAdapter.QuestionsViewHolder> {

    private ArrayList<TheQuestion> questionsList;

    public QuestionsAdapter(ArrayList<TheQuestion> questionsList) {
        this.questionsList = questionsList;
    }

    @NonNull
    @Override
    public QuestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View questionView = inflater.inflate(R.layout.question_five_answers_layout, parent, false);

        // Return a new holder instance
        return new QuestionsViewHolder(questionView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsViewHolder holder, int position) {
        holder.bindQuestions(questionsList.get(position));
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    class QuestionsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated by the radio listener and read by the check button; it belongs to the holder, so
         * each bind starts it again at false.
         */
        private boolean correctAnswer = false;
        TextView tvQuestionText, tvCorrectAnswer;
        RadioGroup rgOptions;
        RadioButton rbFirstOption, rbSecondOption, rbThirdOption, rbFourthOption, rbFifthOption;
        CheckBox cbAddToFavorites;
        ImageView ivCorrectAnswer, ivWrongAnswer;
        Button bCheckAnswer;
        /**
         * The card's colour as inflated, restored on each bind after the check button tinted it
         * green or red.
         */
        ColorStateList cardColor;

        /**
         * The row's root view must be a CardView, since it is cast here and in the bind and click
         * code.
         */
        QuestionsViewHolder(@NonNull final View itemView) {
            super(itemView);
            tvQuestionText = itemView.findViewById(R.id.tvQuestionText);
            rgOptions = itemView.findViewById(R.id.rgOptions);
            rbFirstOption = itemView.findViewById(R.id.rbFirstOption);
            rbSecondOption = itemView.findViewById(R.id.rbSecondOption);
            rbThirdOption = itemView.findViewById(R.id.rbThirdOption);
            rbFourthOption = itemView.findViewById(R.id.rbFrothOption);
            rbFifthOption = itemView.findViewById(R.id.rbFifthOption);
            cbAddToFavorites = itemView.findViewById(R.id.cbAddToFavorites);

            ivCorrectAnswer = itemView.findViewById(R.id.ivCorrectAnswer);
            ivWrongAnswer = itemView.findViewById(R.id.ivWrongAnswer);
            tvCorrectAnswer = itemView.findViewById(R.id.tvCorrectAnswer);
            bCheckAnswer = itemView.findViewById(R.id.bCheckAnswer);
            cardColor = ((CardView) itemView).getCardBackgroundColor();
        }

        /**
         * The getTheWrongAnswers text is parsed as a JSON object whose Option1 to Option5 keys
         * give the button texts; since the right answer is matched by text, it must be one of
         * these to count as correct. Any exception, such as text that is not a JSON object or a
         * missing key, stops the bind where it happens and is only printed.
         */
        void bindQuestions(final TheQuestion question) {
            try {
                final JSONObject jsonAnswers = new JSONObject(question.getTheWrongAnswers());
                tvQuestionText.setText(question.getQuestionText());
                rbFirstOption.setText(jsonAnswers.getString("Option1"));
                rbSecondOption.setText(jsonAnswers.getString("Option2"));
                // A recycled holder starts with no choice, no verdict and all five buttons: the
                // earlier question's listener is dropped first, so clearing does not reach it.
                rgOptions.setOnCheckedChangeListener(null);
                rgOptions.clearCheck();
                correctAnswer = false;
                ivCorrectAnswer.setVisibility(View.GONE);
                ivWrongAnswer.setVisibility(View.GONE);
                ((CardView) itemView).setCardBackgroundColor(cardColor);
                // addView appends, and this array order puts the third, fourth and fifth buttons
                // back in their order; a button still attached is left alone.
                for (RadioButton option : new RadioButton[]{rbThirdOption, rbFourthOption, rbFifthOption})
                    if (option.getParent() == null) rgOptions.addView(option);
                // Only 2, 4 or 5 options are handled; any other count leaves the extra buttons
                // with whatever text they had before.
                switch (jsonAnswers.length()) {
                    // The loop above has just attached all three, so getParent is never null here;
                    // any object with two keys leaves two buttons, filled from Option1 and
                    // Option2.
                    case 2:
                        ((ViewManager) rbThirdOption.getParent()).removeView(rbThirdOption);
                        ((ViewManager) rbFourthOption.getParent()).removeView(rbFourthOption);
                        ((ViewManager) rbFifthOption.getParent()).removeView(rbFifthOption);
                        break;
                    case 4:
                        rbThirdOption.setText(jsonAnswers.getString("Option3"));
                        rbFourthOption.setText(jsonAnswers.getString("Option4"));
                        ((ViewManager) rbFifthOption.getParent()).removeView(rbFifthOption);
                        break;
                    case 5:
                        rbThirdOption.setText(jsonAnswers.getString("Option3"));
                        rbFourthOption.setText(jsonAnswers.getString("Option4"));
                        rbFifthOption.setText(jsonAnswers.getString("Option5"));
                        break;
                    default:
                        break;
                }
                // The previous question's listener is dropped first, so this value is not written
                // to its row.
                cbAddToFavorites.setOnCheckedChangeListener(null);
                cbAddToFavorites.setChecked(question.isFavorite());
                // The right answer's text is set now but shown only by the RevealAllAnswers
                // preference or a wrong check.
                tvCorrectAnswer.setText(question.getTheRightAnswer());

                // Runs on every selection change; its verdict goes to correctAnswer for the check
                // button and to the shared list, where contains, and so TheQuestion's equals,
                // keeps the question from being added twice.
                rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // After a clearCheck, checkedId is -1 and findViewById returns null, which
                        // would throw below.
                        RadioButton checkedRadioButton = radioGroup.findViewById(checkedId);
                        // Exact, case-sensitive text match between the chosen button's label and
                        // the right answer.
                        if (question.getTheRightAnswer().equals(checkedRadioButton.getText().toString())) {
                            correctAnswer = true;
                            if (!PreviousQuestionsContentActivity.theMarksArrayList.contains(question))
                                PreviousQuestionsContentActivity.theMarksArrayList.add(question);
                        } else {
                            correctAnswer = false;
                            // A wrong choice removes the question, so the list holds only
                            // questions whose current choice is right; removing one that is absent
                            // does nothing.
                            PreviousQuestionsContentActivity.theMarksArrayList.remove(question);
                        }
                    }
                });

                cbAddToFavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Every toggle writes straight to the database. The bind's own setChecked
                        // runs before this listener is set, so it writes nothing.
                        MainActivity.dbHandler.updateQuestionFavoriteColumn(question.getQuestionID(), isChecked);
                    }
                });

                // Both preferences are read on every bind and default to false, so with neither
                // set the card shows neither the check button nor the right answer.
                if (MainActivity.prefs.getBoolean("CheckEveryQuestion", false)) {
                    bCheckAnswer.setVisibility(View.VISIBLE);
                } else {
                    bCheckAnswer.setVisibility(View.GONE);
                }

                if (MainActivity.prefs.getBoolean("RevealAllAnswers", false)) {
                    tvCorrectAnswer.setVisibility(View.VISIBLE);
                } else {
                    tvCorrectAnswer.setVisibility(View.GONE);
                }

                // The click listener is set only when the button shows; a hidden button keeps
                // whatever listener an earlier bind gave it.
                if (bCheckAnswer.getVisibility() == View.VISIBLE) {
                    // This array lets the anonymous listener store the players. A new player is
                    // created on every click and released when it has played.
                    final MediaPlayer[] mp = new MediaPlayer[2];
                    bCheckAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Relies on the state the radio listener last set; with no selection
                            // made it stays false.
                            if (correctAnswer) {
                                // A right answer shows the tick icon, hides the answer text and
                                // tints the card a translucent green (alpha 50 of 255), which the
                                // next bind resets to cardColor.
                                ivCorrectAnswer.setVisibility(View.VISIBLE);
                                ivWrongAnswer.setVisibility(View.GONE);
                                tvCorrectAnswer.setVisibility(View.GONE);
                                ((CardView) itemView).setCardBackgroundColor(Color.argb(50, 0, 200, 0));

                                mp[0] = MediaPlayer.create(itemView.getContext(), R.raw.correct);
                                // The player frees itself when the sound ends; mp[0] still refers
                                // to it afterwards but is overwritten on the next click.
                                mp[0].setOnCompletionListener(MediaPlayer::release);
                                mp[0].start();
                            } else {
                                // A wrong or missing choice shows the cross icon, reveals the
                                // right answer and tints the card red.
                                ivCorrectAnswer.setVisibility(View.GONE);
                                ivWrongAnswer.setVisibility(View.VISIBLE);
                                tvCorrectAnswer.setVisibility(View.VISIBLE);
                                ((CardView) itemView).setCardBackgroundColor(Color.argb(50, 200, 0, 0));

                                mp[1] = MediaPlayer.create(itemView.getContext(), R.raw.wrong);
                                mp[1].setOnCompletionListener(MediaPlayer::release);
                                mp[1].start();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
