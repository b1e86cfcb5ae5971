/*
 * Builds and fires the explicit Intent for each screen. Every public method ends in the private
 * startActivity(Context, Class, Bundle), which copies the caller's Bundle into the extras, starts
 * the screen and, for an Activity context, swaps in the slide-in transition. The String overload
 * wraps one value as the Flag extra. startPreviewPictureActivity reshapes its bundle into the
 * gallery's paths and index form. The keys listed on each method are not checked here.
 */
package com.solvito.gaokao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.AboutActivity;
import com.solvito.gaokao.activity.AccountMessageActivity;
import com.solvito.gaokao.activity.AnswerCartActivity;
import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.CollectActivity;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.ErroExerciseRedoActivity;
import com.solvito.gaokao.activity.ErrorActivity;
import com.solvito.gaokao.activity.ExerciseActivity;
import com.solvito.gaokao.activity.ExerciseHistoryActivity;
import com.solvito.gaokao.activity.GalleryActivity;
import com.solvito.gaokao.activity.LoginActivity;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.MipacaActivity;
import com.solvito.gaokao.activity.NoteEditAcitvity;
import com.solvito.gaokao.activity.NoteTopicActivity;
import com.solvito.gaokao.activity.PapersReportActivity;
import com.solvito.gaokao.activity.PastExamActivity;
import com.solvito.gaokao.activity.PlayerActivity;
import com.solvito.gaokao.activity.RealPapersActivity;
import com.solvito.gaokao.activity.RecommendActivity;
import com.solvito.gaokao.activity.ResetPasswordActivity;
import com.solvito.gaokao.activity.RetrievePasswordActivity;
import com.solvito.gaokao.activity.SearchSubjectActivity;
import com.solvito.gaokao.activity.SpacialExamActivity;
import com.solvito.gaokao.activity.StandardReportAcitvity;
import com.solvito.gaokao.activity.SubmitAnswerActivity;
import com.solvito.gaokao.activity.UserSuggestionActivity;
import com.solvito.gaokao.activity.WebViewActivity;

import java.util.ArrayList;

/**
 * Starts the app's screens. A Bundle given by the caller becomes the new screen's extras as it
 * is; the screens read the keys the callers put.
 */
public class IntentUtil {

    /**
     * A null bundle starts the screen with no extras. The no-argument methods pass (Bundle) null
     * because a bare null would be ambiguous between this overload and the String one, and the
     * code would not compile.
     */
    private static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The start comes first because overridePendingTransition applies to the transition of the
        // startActivity or finish call made just before it.
        context.startActivity(intent);
        // Only an Activity can override its transition, so any other context opens the screen with
        // the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.animation_right_in,
                    R.anim.animation);
        }
    }

    /** The screens opened from the exercise screen with a string: it travels as "Flag". */
    private static void startActivity(Context context, Class<?> cls, String flag) {
        // Only the Flag key is set; a null flag is stored under Flag as null.
        Bundle bundle = new Bundle();
        bundle.putString("Flag", flag);
        startActivity(context, cls, bundle);
    }

    public static void startLoginActivity(Context context) {
        startActivity(context, LoginActivity.class, (Bundle) null);
    }

    public static void startMainActivity(Context context) {
        startActivity(context, MainActivity.class, (Bundle) null);
    }

    public static void startRetrievePasswordActivity(Context context) {
        startActivity(context, RetrievePasswordActivity.class, (Bundle) null);
    }

    /** Question, UserName. */
    public static void startSubmitAnserActivity(Context context, Bundle bundle) {
        startActivity(context, SubmitAnswerActivity.class, bundle);
    }

    /** userName, answer. */
    public static void startResetPasswordActivity(Context context, Bundle bundle) {
        startActivity(context, ResetPasswordActivity.class, bundle);
    }

    public static void startAccountMessageAcivity(Context context) {
        startActivity(context, AccountMessageActivity.class, (Bundle) null);
    }

    public static void startAboutActivity(Context context) {
        startActivity(context, AboutActivity.class, (Bundle) null);
    }

    public static void startUserSuggestionActivity(Context context) {
        startActivity(context, UserSuggestionActivity.class, (Bundle) null);
    }

    public static void startRecommendActivity(Context context) {
        startActivity(context, RecommendActivity.class, (Bundle) null);
    }

    /** Type, Url. */
    public static void startWebViewActivity(Context context, Bundle bundle) {
        startActivity(context, WebViewActivity.class, bundle);
    }

    public static void startExerciseActivity(Context context) {
        startActivity(context, ExerciseActivity.class, (Bundle) null);
    }

    public static void startSearchSubjectActivity(Context context) {
        startActivity(context, SearchSubjectActivity.class, (Bundle) null);
    }

    public static void startMipacaActivity(Context context) {
        startActivity(context, MipacaActivity.class, (Bundle) null);
    }

    /** SubjectID (int), DisplayTitle. */
    public static void startRealPaperAxtivity(Context context, Bundle bundle) {
        // The bundle passes through untouched, so each value must already have the type the screen
        // reads, here an int SubjectID.
        startActivity(context, RealPapersActivity.class, bundle);
    }

    /** SubjectID (int), DisplayTitle, and Id (int) with bAll. */
    public static void startPastExamAxtivity(Context context, Bundle bundle) {
        startActivity(context, PastExamActivity.class, bundle);
    }

    /** SubjectID (int), DisplayTitle. */
    public static void startSpacialExamActivity(Context context, Bundle bundle) {
        startActivity(context, SpacialExamActivity.class, bundle);
    }

    /** SubjectID (int), DisplayTitle, ExamType. */
    public static void startStandardReportAcitvity(Context context, Bundle bundle) {
        startActivity(context, StandardReportAcitvity.class, bundle);
    }

    /** SubjectID, PaperId, ExamSiteId (ints), ExamType, ParseMark, DisplayTitle, IsExercise, tag. */
    public static void startDisplayPapersAcitvity(Context context, Bundle bundle) {
        startActivity(context, DisplayPapersActivity.class, bundle);
    }

    /** SubjectID, PaperID, ExamSiteId, UserExamPaperId (Strings), ExamType, ParseMark, QuestionID, ... */
    public static void startDisplayAnalysisActivity(Context context, Bundle bundle) {
        // Unlike the paper screen, this screen takes its ids as Strings. AnalysisTest sends
        // SubjectID "21", while the paper screen gets the int 22.
        startActivity(context, DisplayAnalysisActivity.class, bundle);
    }

    /** ExamType, SourcePName, ClassType. */
    public static void startAnserCartActivity(Context context, Bundle bundle) {
        // The analysis screen sends ClassType as the boolean true, as AnalysisTest reads it.
        startActivity(context, AnswerCartActivity.class, bundle);
    }

    /** ExamType, ExamSiteId, PaperID, SubjectID, ParseMark, UserExamPaperId, DisplayTitle. */
    public static void startPapersReportActivity(Context context, Bundle bundle) {
        startActivity(context, PapersReportActivity.class, bundle);
    }

    /** As startPapersReportActivity, plus IsExercise. */
    public static void startCapacityReportActivity(Context context, Bundle bundle) {
        startActivity(context, CapacityReportActivity.class, bundle);
    }

    /** An empty bundle, or SubjectID, DisplayTitle and tag. */
    public static void startErrorActivity(Context context, Bundle bundle) {
        // An empty bundle still gives the Intent an extras Bundle, only with no keys in it.
        startActivity(context, ErrorActivity.class, bundle);
    }

    /**
     * This method and the three below each pass a single String, which the private overload puts
     * under Flag.
     */
    public static void startErroExerciseRedoActivity(Context context, String flag) {
        startActivity(context, ErroExerciseRedoActivity.class, flag);
    }

    public static void startNoteTopicActivity(Context context, String flag) {
        startActivity(context, NoteTopicActivity.class, flag);
    }

    public static void startGetFavorActivity(Context context, String flag) {
        // Opens CollectActivity with the flag string.
        startActivity(context, CollectActivity.class, flag);
    }

    public static void startExerciseHistoryActivity(Context context, String flag) {
        startActivity(context, ExerciseHistoryActivity.class, flag);
    }

    /**
     * IsBianJi, NoteContent, SubjectId, RealQuestionId, QuestionId, position,
     * PapersAnalysisUserRemark, paths, idpaths.
     */
    public static void startNoteEditAcitvity(Context context, Bundle bundle) {
        startActivity(context, NoteEditAcitvity.class, bundle);
    }

    /** vid, uid. */
    public static void startPalyerActivity(Context context, Bundle bundle) {
        startActivity(context, PlayerActivity.class, bundle);
    }

    /** previewURL: the gallery opens on that one picture ("paths" with one entry, "index" 0). */
    public static void startPreviewPictureActivity(Context context, Bundle bundle) {
        // The caller's bundle is not forwarded: only previewURL is read, other keys are dropped,
        // and a null bundle throws NullPointerException here. If previewURL is missing, paths
        // holds one null entry.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(bundle.getString("previewURL"));
        Bundle extras = new Bundle();
        extras.putStringArrayList("paths", paths);
        extras.putInt("index", 0);
        // For a stem picture the gallery receives paths holding that one URL and index 0, as
        // aStemPictureOpensZoomsAndIsSaved checks.
        startActivity(context, GalleryActivity.class, extras);
    }
}
