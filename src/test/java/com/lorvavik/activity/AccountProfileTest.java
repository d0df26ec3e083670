/*
 * Opens activity_user_profile three ways: from a VIEW intent with a user link, from a uid int
 * extra, and by clicking a question's author picture. open sets the profile class on any given
 * intent, starts the activity and returns once authorName has text, the sign that the profile has
 * loaded. Tests then read the activity's views: text rows, roles, the VIP badge and the
 * expert-term list backed by a TaxAdapter.
 */
package com.lorvavik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import answers.TaxAdapter;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A user's public profile, opened from a profile link, a uid extra or an author's picture. */
@RunWith(AppTestRunner.class)
public class AccountProfileTest {

    static activity_user_profile open(Intent intent) {
        intent.setClass(G.context, activity_user_profile.class);
        activity_user_profile profile = AppTest.start(Robolectric.buildActivity(activity_user_profile.class, intent));
        AppTest.waitFor(() -> profile.authorName.getText().length() > 0);
        return profile;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void profileLinkShowsEveryFieldTheRolesTheExpertTermsAndThePicture() {
        // User 1 has every field filled, so each row shows its label and value.
        activity_user_profile profile = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/user/1")));

        assertEquals("سارا احمدی", text(profile.authorName));
        assertEquals("sara", text(profile.username));
        assertEquals("مقطع تحصیلی: دکتری", text(profile.educationDegree));
        assertEquals("رشته تحصیلی: سازه", text(profile.educationField));
        assertEquals("دانشگاه: دانشگاه تهران", text(profile.university));
        assertEquals("شغل: مهندس سازه", text(profile.job));
        assertEquals("کوتاه درباره خودم: مشاور سازه و زلزله.", text(profile.aboutMe));
        // Each role is followed by a comma and a space, the last one included.
        assertEquals("کاربر شناخته شده، مشاور، ", text(profile.roles));
        assertEquals(View.GONE, profile.vipBadge.getVisibility());

        // Two expert terms fill the TaxAdapter, the second with tid 2, so the list is shown.
        TaxAdapter terms = (TaxAdapter) profile.expertsList.getAdapter();
        assertEquals(2, terms.getItemCount());
        assertEquals("سازه", terms.terms.get(0).taxname);
        assertEquals(Integer.valueOf(2), terms.terms.get(1).tid);
        assertEquals(View.VISIBLE, profile.expertsList.getVisibility());
        // The picture counts as loaded once the drawable's class name is PicassoDrawable.
        AppTest.waitTimed(() -> profile.authorPic.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void uidExtraOfAUserWithoutDetailsHidesTheirRowsAndTheEmptyTermList() {
        Intent intent = new Intent();
        // User 3 has no details, so every detail row and the empty expert-term list are hidden.
        intent.putExtra("uid", 3);
        activity_user_profile profile = open(intent);

        assertEquals("علی رستمی", text(profile.authorName));
        for (View row : new View[]{profile.educationDegree, profile.educationField, profile.university, profile.job,
                profile.aboutMe, profile.expertsList})
            assertEquals(View.GONE, row.getVisibility());
        assertEquals("کاربر شناخته شده، ", text(profile.roles));
    }

    @Test
    public void authorPictureOfAQuestionOpensTheAuthorsProfile() {
        Intent intent = new Intent(G.context, activity_question_detail.class);
        intent.putExtra("nid", 301);
        activity_question_detail question = AppTest.start(Robolectric.buildActivity(activity_question_detail.class, intent));
        // The author picture gets its click listener only once the question has loaded, so the
        // test waits for it before clicking.
        AppTest.waitFor(() -> question.authorPic.hasOnClickListeners());
        question.authorPic.performClick();

        activity_user_profile profile = open(shadowOf(question).getNextStartedActivity());
        assertEquals("mina", text(profile.username));
    }
}
