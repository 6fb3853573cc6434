/*
 * Drives the app end to end under Robolectric. Each test builds MainActivity from the package's
 * launch intent, clicks a menu button, and then follows the intent each screen starts, building
 * the next activity from that captured intent. A QuizService is started before each test on the
 * port taken from wcf_address and is stopped after it. Assertions compare screen text with that
 * service's rows, so its data file decides what the screens must show. Because a click is always
 * followed by idle(), each fetch-and-display round finishes before the next assertion.
 */
package com.example.pankajmishra.testandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import quizservice.QuizService;

/**
 * The jobs of the app, each flow started from the launcher against the quiz service stand-in,
 * which runs on the port of wcf_address. AsyncTasks run on the calling thread; their
 * onPostExecute runs when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAppTest {
    /**
     * Indexed by launch value minus one: selection relies on "1" mapping to btnPractice, "2" to
     * btnPracticeTest and "3" to btnQuiz.
     */
    private static final int[] MENU_BUTTONS = {R.id.btnPractice, R.id.btnPracticeTest, R.id.btnQuiz};
    /**
     * Indexed by option number minus one, like OPTION_LABELS, so option 1 is radioButton1.
     */
    private static final int[] RADIO_BUTTONS = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
    private static final int[] OPTION_LABELS = {R.id.lblOption1, R.id.lblOption2, R.id.lblOption3, R.id.lblOption4};
    /**
     * A new instance for each test; value() and the count checks read its questions map.
     */
    private QuizService service;

    @Before
    public void startService() throws Exception {
        // The address comes from the app's own resources so the service listens where the app
        // sends requests; it must carry an explicit port, since Uri.getPort returns -1 when none
        // is given.
        String base = RuntimeEnvironment.getApplication().getString(R.string.wcf_address);
        service = new QuizService(Uri.parse(base).getPort(), Paths.get(QuizService.DATA));
        // Set before any screen is built, so every task that a later click starts uses this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // Stopping with no delay releases the port, so the next test's startService can bind it
        // again.
        service.stop();
    }

    private static void idle() {
        // Runs every message queued on the main looper so far, including task results posted back
        // by the app.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener synchronously, and the following idle lets any task it
        // started update the screen.
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so id must name a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the activity last started from 'from', after checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume; the idle after it lets a
        // load started there finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** selection_menu, as the launcher's button for launch opens it. */
    private static selection_menu selection(String launch) {
        // Resolving the manifest's launcher entry also checks that MainActivity is the launcher.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.pankajmishra.testandroid");
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // For example, launch "2" gives index 1, which is btnPracticeTest; a value that is not a
        // number throws NumberFormatException.
        click(main, MENU_BUTTONS[Integer.parseInt(launch) - 1]);
        return next(main, selection_menu.class);
    }

    /** The question screen for launch, with the spinner's choice at position. */
    private static <T extends Activity> T questions(String launch, int position, Class<T> type) {
        selection_menu menu = selection(launch);
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(position);
        click(menu, R.id.btnStart);
        return next(menu, type);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> ids(Activity activity) {
        // The question ids that the selection screen fetched and passed in its starting intent.
        return (ArrayList<String>) activity.getIntent().getSerializableExtra("SelectedQuesIds");
    }

    /** A column of the question with that id, as the screens show it. */
    private String value(String id, String column) {
        // column throws IllegalArgumentException for an unknown header name; the replace turns
        // each doubled single quote into one, so "it''s" is expected on screen as "it's".
        return service.questions.get(id)[service.column(column)].replace("''", "'");
    }

    private void assertPractice(show_question screen, String id, String counter) {
        assertEquals(value(id, "Question"), text(screen, R.id.lblQuestion));
        // Option labels are numbered from 1 with a prefix, so label 2 must read "2) " followed by
        // Ans2.
        for (int i = 1; i <= 4; i++) {
            assertEquals(i + ") " + value(id, "Ans" + i), text(screen, OPTION_LABELS[i - 1]));
        }
        assertEquals("Correct Answer: Option " + value(id, "CorrectAns"), text(screen, R.id.lblRightAns));
        assertEquals(counter, text(screen, R.id.lblQuestionCounter));
        // An explanation of only whitespace counts as blank, and then the whole row must be GONE
        // rather than visible but empty.
        boolean blank = value(id, "Explanation").trim().isEmpty();
        assertEquals(blank ? View.GONE : View.VISIBLE, screen.findViewById(R.id.tbExplanation).getVisibility());
        if (!blank) {
            assertEquals("Explanation: " + value(id, "Explanation"), text(screen, R.id.lblExplanation));
        }
    }

    private void assertQuiz(show_question_quiz screen, String id, String counter) {
        assertEquals(value(id, "Question"), text(screen, R.id.lblQuestion));
        for (int i = 0; i < 4; i++) {
            RadioButton option = (RadioButton) screen.findViewById(RADIO_BUTTONS[i]);
            assertEquals(value(id, "Ans" + (i + 1)), option.getText().toString());
            // Black marks an option as not yet judged; unchecked shows that no pick carried over
            // from another question.
            assertEquals(Color.BLACK, option.getCurrentTextColor());
            assertFalse(option.isChecked());
        }
        assertEquals(counter, text(screen, R.id.lblQuestionCounter));
    }

    private static int radioColor(Activity screen, int option) {
        // option is 1-based, matching the CorrectAns values.
        return ((RadioButton) screen.findViewById(RADIO_BUTTONS[option - 1])).getCurrentTextColor();
    }

    @Test
    public void launcherStartsSelectionMenuWithEachLaunchValue() {
        for (String launch : new String[] {"1", "2", "3"}) {
            selection_menu menu = selection(launch);
            // The launch extra must pass through MainActivity unchanged.
            assertEquals(launch, menu.getIntent().getStringExtra("launch"));
            assertEquals("General Knowledge Questions and Answers", text(menu, R.id.textView1));
        }
    }

    @Test
    public void selectionLoadsIdsOfTheChosenCountAndOpensTheScreenOfItsLaunch() {
        List<Class<? extends Activity>> screens = Arrays.asList(show_question.class, show_question.class, show_question_quiz.class);
        for (int launch = 1; launch <= 3; launch++) {
            selection_menu menu = selection(Integer.toString(launch));
            Spinner spinner = (Spinner) menu.findViewById(R.id.spinner);
            assertEquals(5, spinner.getCount());
            for (int i = 0; i < 5; i++) {
                // The five choices are 10, 20, 30, 40 and 50.
                assertEquals(Integer.toString(10 * (i + 1)), spinner.getItemAtPosition(i));
            }
            // textNo is hidden only for the practice launch.
            assertEquals(launch == 1 ? View.INVISIBLE : View.VISIBLE, menu.findViewById(R.id.textNo).getVisibility());
            // Practice asks for 10 questions; the two other launches ask for 50.
            spinner.setSelection(launch == 1 ? 0 : 4);
            click(menu, R.id.btnStart);
            assertEquals("Loading....", ShadowToast.getTextOfLatestToast());
            Activity screen = next(menu, screens.get(launch - 1));
            ArrayList<String> ids = ids(screen);
            // A HashSet counts distinct ids, so a repeated id lowers the count. The expectation
            // for 50 requested equals every row only when the data file holds at most 50
            // questions, all in the requested category.
            assertEquals(launch == 1 ? 10 : service.questions.size(), new HashSet<>(ids).size());
            // TotalNumber carries the chosen spinner text, so it stays "50" even when fewer ids
            // come back.
            assertEquals(launch == 1 ? "10" : "50", screen.getIntent().getStringExtra("TotalNumber"));
            assertEquals(Integer.toString(launch), screen.getIntent().getStringExtra("launch"));
        }
    }

    @Test
    public void practiceShowsTheFirstQuestionWithItsCounter() {
        show_question open = questions("1", 0, show_question.class);
        // The practice launch shows a literal "N" as the total, while the practice test shows the
        // number of ids.
        assertPractice(open, ids(open).get(0), "Question No. 1 Of N");
        show_question counted = questions("2", 1, show_question.class);
        assertPractice(counted, ids(counted).get(0), "Question No. 1 Of " + ids(counted).size());
    }

    @Test
    public void practiceNextAndPreviousShowTheNeighbouringQuestions() {
        show_question screen = questions("2", 0, show_question.class);
        ArrayList<String> ids = ids(screen);
        click(screen, R.id.btnNext);
        assertPractice(screen, ids.get(1), "Question No. 2 Of 10");
        click(screen, R.id.btnNext);
        assertPractice(screen, ids.get(2), "Question No. 3 Of 10");
        click(screen, R.id.btnPrevious);
        assertPractice(screen, ids.get(1), "Question No. 2 Of 10");
    }

    @Test
    public void quizShowsTheFirstQuestionWithBlackUncheckedOptions() {
        show_question_quiz screen = questions("3", 0, show_question_quiz.class);
        assertQuiz(screen, ids(screen).get(0), "Question No. 1 Of 10");
    }

    @Test
    public void quizMarksWrongPicksRedAndTheRightOneGreenThenIgnoresPicks() {
        show_question_quiz screen = questions("3", 0, show_question_quiz.class);
        int right = Integer.parseInt(value(ids(screen).get(0), "CorrectAns"));
        // right % 4 + 1 steps to the next option, wrapping 4 to 1; other steps once more. With
        // right 3, wrong is 4 and other is 1, so all three differ.
        int wrong = right % 4 + 1;
        int other = wrong % 4 + 1;
        click(screen, RADIO_BUTTONS[wrong - 1]);
        assertEquals(Color.RED, radioColor(screen, wrong));
        assertEquals("Wrong..Try Again", ShadowToast.getTextOfLatestToast());
        click(screen, RADIO_BUTTONS[right - 1]);
        assertEquals(Color.GREEN, radioColor(screen, right));
        assertEquals("Correct! Good Job", ShadowToast.getTextOfLatestToast());
        // Once the right answer is shown, later picks must neither recolour an option nor raise
        // another toast, so the toast count must stay equal.
        int toasts = ShadowToast.shownToastCount();
        click(screen, RADIO_BUTTONS[other - 1]);
        assertEquals(Color.BLACK, radioColor(screen, other));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void quizNavigationResetsOptionsAndTellsWhenAllAreDone() {
        show_question_quiz screen = questions("3", 0, show_question_quiz.class);
        ArrayList<String> ids = ids(screen);
        // A pick on question 1 must not carry into question 2, which assertQuiz checks as
        // unchecked and black.
        click(screen, R.id.radioButton1);
        click(screen, R.id.btnNext);
        assertQuiz(screen, ids.get(1), "Question No. 2 Of 10");
        click(screen, R.id.btnNext);
        // Going forward and back again must show question 2 reset, not the state left behind.
        click(screen, R.id.btnPrevious);
        assertQuiz(screen, ids.get(1), "Question No. 2 Of 10");
        click(screen, R.id.btnPrevious);
        assertQuiz(screen, ids.get(0), "Question No. 1 Of 10");
        // Moves from question 2 up to question 9; the completion toast must not appear before the
        // last question.
        for (int number = 2; number <= 9; number++) {
            click(screen, R.id.btnNext);
            assertQuiz(screen, ids.get(number - 1), "Question No. " + number + " Of 10");
        }
        assertNotEquals("All Questions Completed.", ShadowToast.getTextOfLatestToast());
        // The ninth press from question 1 reaches question 10 and raises the completion toast.
        click(screen, R.id.btnNext);
        assertQuiz(screen, ids.get(9), "Question No. 10 Of 10");
        assertEquals("All Questions Completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpensTheSiteInABrowserOnEachScreen() {
        // Covers the selection menu and both kinds of question screen.
        Activity[] screens = {selection("1"), questions("2", 0, show_question.class),
                questions("3", 0, show_question_quiz.class)};
        for (Activity screen : screens) {
            RoboMenu menu = new RoboMenu(screen);
            assertTrue(screen.onCreateOptionsMenu(menu));
            assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Only the view action and the scheme are checked, not the host.
            assertEquals("http", browser.getData().getScheme());
        }
    }

    @Test
    public void backOnAQuestionScreenAsksAndYesClosesIt() {
        Activity[] screens = {questions("2", 0, show_question.class), questions("3", 0, show_question_quiz.class)};
        for (Activity screen : screens) {
            // NEGATIVE comes first so the screen is still open for the POSITIVE pass; the other
            // order would press back on a screen already finishing.
            for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                screen.onBackPressed();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Do you want to go back to main Menu?", shadowOf(dialog).getMessage().toString());
                dialog.getButton(button).performClick();
                idle();
                // Only the positive answer finishes the screen.
                assertEquals(button == AlertDialog.BUTTON_POSITIVE, screen.isFinishing());
            }
        }
    }

    @Test
    public void exitAppAsksOnEachScreenAndNoKeepsTheApp() {
        selection_menu menu = selection("1");
        show_question practice = questions("2", 0, show_question.class);
        show_question_quiz quiz = questions("3", 0, show_question_quiz.class);
        // exitAPP is called directly on each screen, without going through a menu item.
        Runnable[] exits = {menu::exitAPP, practice::exitAPP, quiz::exitAPP};
        Activity[] screens = {menu, practice, quiz};
        for (int i = 0; i < 3; i++) {
            exits[i].run();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The pattern accepts any app name between "exit" and "app?".
            assertTrue(shadowOf(dialog).getMessage().toString().matches("Do you want exit .* app\\?"));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertFalse(screens[i].isFinishing());
        }
    }

    @Test
    public void questionScreensInflateTheBannerAndAskItToLoad() {
        Activity[] screens = {questions("2", 0, show_question.class), questions("3", 0, show_question_quiz.class)};
        for (Activity screen : screens) {
            AdView ad = (AdView) screen.findViewById(R.id.adView);
            assertEquals(AdSize.BANNER, ad.getAdSize());
            assertEquals(screen.getString(R.string.banner_ad_unit_id), ad.getAdUnitId());
            // isLoading being true shows that a load request was made on the inflated banner.
            assertTrue(ad.isLoading());
        }
    }

    @Test
    public void counterStaysWithinTheFirstAndTheLastQuestion() {
        Activity[] screens = {questions("2", 0, show_question.class), questions("3", 0, show_question_quiz.class)};
        for (Activity screen : screens) {
            ArrayList<String> ids = ids(screen);
            // Previous on question 1 must keep question 1 and its counter.
            click(screen, R.id.btnPrevious);
            assertEquals(value(ids.get(0), "Question"), text(screen, R.id.lblQuestion));
            assertEquals("Question No. 1 Of 10", text(screen, R.id.lblQuestionCounter));
            // Ten Next presses from question 1 are one more than the nine needed to reach question
            // 10, so the counter must stop there.
            for (int press = 1; press <= 10; press++) {
                click(screen, R.id.btnNext);
            }
            assertEquals(value(ids.get(9), "Question"), text(screen, R.id.lblQuestion));
            assertEquals("Question No. 10 Of 10", text(screen, R.id.lblQuestionCounter));
        }
    }

    @Test
    public void explanationRowFollowsEachQuestionAndDoubledQuotesShowAsOne() {
        // Position 4 asks for 50, so every returned row is walked both ways, covering each
        // explanation and quote case in the data.
        show_question screen = questions("2", 4, show_question.class);
        ArrayList<String> ids = ids(screen);
        // last is the number of ids actually returned, which can be below 50.
        int last = ids.size();
        for (int number = 1; number < last; number++) {
            assertPractice(screen, ids.get(number - 1), "Question No. " + number + " Of " + last);
            click(screen, R.id.btnNext);
        }
        // Walks back from the last question down to question 2, and the check after the loop lands
        // on question 1.
        for (int number = last; number > 1; number--) {
            assertPractice(screen, ids.get(number - 1), "Question No. " + number + " Of " + last);
            click(screen, R.id.btnPrevious);
        }
        assertPractice(screen, ids.get(0), "Question No. 1 Of " + last);
    }

    @Test
    public void withTheServiceDownNoScreenOpensAndTheQuestionStaysWithAMessage() {
        // The screens are opened while the service runs, so they already hold ids and a shown
        // question before it stops.
        show_question screen = questions("2", 0, show_question.class);
        show_question_quiz quiz = questions("3", 0, show_question_quiz.class);
        selection_menu menu = selection("3");
        service.stop();
        click(menu, R.id.btnStart);
        // A failed id fetch must not start any screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
        String question = text(screen, R.id.lblQuestion);
        click(screen, R.id.btnNext);
        // When the next question cannot be fetched, practice keeps showing the current one.
        assertEquals(question, text(screen, R.id.lblQuestion));
        click(quiz, R.id.btnNext);
        // The quiz screen reports the failed fetch with a toast.
        assertEquals("Could not load the question. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
