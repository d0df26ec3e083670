/*
 * Checks that the user, auth result, extra user data, pending session and factor resolver keep
 * their fields when written to an Android Parcel and read back. It also checks that a user's uid,
 * provider ids, tenant and anonymity are derived from its provider entries and ID token. setUp
 * registers a FirebaseApp named "users" before each test, and the fixture user() and every
 * resolver depend on it. Round trips go through roundTrip, and tokens are built by jwt so each
 * test can choose the claims.
 */
package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import api.MultiFactorResponse;
import api.TokenResponse;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthUserParcelTest {
    /**
     * Recreated in setUp for every test; each user and resolver is bound to it, so its name is the
     * appName the copies must report.
     */
    private FirebaseApp app;

    /**
     * Builds a token shaped header.claims.sig, with header and claims in URL-safe Base64 without
     * padding, so code that decodes the middle segment reads exactly the given JSON; the last
     * segment is a fixed literal.
     */
    static String jwt(String claims) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start rather than the
     * end of the written data, reads it back and recycles the parcel; the copy holds only what
     * writeToParcel put in.
     */
    static <T extends Parcelable> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static ProviderUserInfo info(String uid, String provider, String raw) {
        return new ProviderUserInfo(uid, provider, "Name " + uid, "https://example.com/" + uid + ".png", uid + "@example.com", null, true, raw);
    }

    private AuthUser user() {
        // The first entry, with provider firebase, supplies the uid and email; getProviderIds is
        // expected to list only the second entry's provider.
        AuthUser user = new AuthUser(app, Arrays.asList(info("u1", "firebase", null), info("gh", "github.com", "{\"login\":\"octo\"}")));
        // The claims name the sign-in provider and the tenant t1 that getTenantId must return;
        // 3600 is the expiry in seconds that getExpiresIn must keep.
        user.setTokenResponse(new TokenResponse(jwt("{\"firebase\":{\"sign_in_provider\":\"github.com\",\"tenant\":\"t1\"}}"), 3600, 1000));
        // The second argument, 10, is what getCreationTimestamp must return after the round trip.
        user.setMetadata(new UserMetadata(20L, 10L));
        user.setCredential(new auth.DefaultOAuthCredential("github.com", null, "gh-token"));
        user.setEnrolledFactors(Collections.<MultiFactorInfo>singletonList(new PhoneMultiFactorInfo("f1", "+15550100")));
        user.setNewUser(true);
        return user;
    }

    @Before
    public void setUp() {
        // Drops apps left by earlier tests, so initializing one named "users" again does not fail
        // as a duplicate name.
        FirebaseApp.clearInstancesForTest();
        app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "users");
    }

    @Test
    public void aUserIsBuiltFromProviderDataAndReadsBackEqualFromItsParcel() {
        AuthUser user = user();
        assertEquals("u1", user.getUid());
        assertEquals(Collections.singletonList("github.com"), user.getProviderIds());
        assertEquals("t1", user.getTenantId());
        assertFalse(user.isAnonymous());

        // Everything must survive the parcel: identity, the version expected to be "2" without
        // having been set, token, metadata, credential, factors and the new-user flag.
        AuthUser copy = roundTrip(user, AuthUser.CREATOR);
        assertEquals("u1", copy.getUid());
        assertEquals("u1@example.com", copy.getEmail());
        assertEquals("users", copy.appName);
        assertEquals("2", copy.version);
        assertEquals(user.getProviderIds(), copy.getProviderIds());
        assertEquals(2, copy.getProviderData().size());
        assertEquals(user.getIdToken(), copy.getIdToken());
        assertEquals(3600, copy.getTokenResponse().getExpiresIn());
        assertEquals(10L, copy.getMetadata().getCreationTimestamp());
        assertEquals("gh-token", copy.getCredential().accessToken);
        assertEquals("f1", copy.getMultiFactor().getEnrolledFactors().get(0).getUid());
        // After the round trip the flag is expected as a stored Boolean FALSE, matching the
        // computed isAnonymous result above.
        assertEquals(Boolean.FALSE, copy.anonymous);
        assertTrue(copy.isNewUser());
    }

    @Test
    public void aCopyKeepsClassVersionMetadataTokenAndNonAnonymity() {
        AuthUser user = user().setVersion("3");
        // copyFrom must keep the version, metadata, token and non-anonymity, but the copy is
        // expected to have no credential.
        AuthUser copy = (AuthUser) AuthUser.copyFrom(app, user);
        assertEquals("3", copy.version);
        assertEquals(user.getMetadata(), copy.getMetadata());
        assertEquals(user.getTokenResponse(), copy.getTokenResponse());
        assertEquals(Boolean.FALSE, copy.anonymous);
        assertNull(copy.getCredential());
    }

    @Test
    public void anonymityFollowsTheProvidersAndTheTokensSignInProvider() {
        // A single firebase provider entry and no token make the user anonymous.
        AuthUser single = new AuthUser(app, Collections.singletonList(info("a", "firebase", null)));
        assertTrue(single.isAnonymous());
        // Clearing the stored flag makes the next isAnonymous call derive it again from the new
        // token. Sign-in provider custom makes the user not anonymous, and the missing tenant
        // claim gives a null tenant.
        single.anonymous = null;
        single.setTokenResponse(new TokenResponse(jwt("{\"firebase\":{\"sign_in_provider\":\"custom\"}}"), 0, 0));
        assertFalse(single.isAnonymous());
        assertNull(single.getTenantId());
        assertTrue(single.getEnrolledFactors().isEmpty());
    }

    @Test
    public void aResultTakesExtraInfoFromTheLastProviderWithRawInfo() {
        // Only the second provider entry has raw JSON, so the extra info comes from it: its
        // provider id, the username from its login field, and the flag set by setNewUser.
        UserAuthResult result = new UserAuthResult(user());
        assertEquals("github.com", result.getAdditionalUserInfo().getProviderId());
        assertEquals("octo", result.getAdditionalUserInfo().getUsername());
        assertTrue(result.getAdditionalUserInfo().isNewUser());

        UserAuthResult copy = roundTrip(result, UserAuthResult.CREATOR);
        assertEquals("u1", copy.getUser().getUid());
        assertEquals("octo", copy.getAdditionalUserInfo().getUsername());
        // The cast proves the credential comes back as a DefaultOAuthCredential after the parcel.
        assertEquals("gh-token", ((auth.DefaultOAuthCredential) copy.getCredential()).accessToken);
    }

    @Test
    public void additionalDataReadsTheUserNameByProviderAndKeepsAFlagOnlyParcel() {
        // For this provider the username is read from screen_name; under google.com a login field
        // yields no username.
        AdditionalUserData twitter = new AdditionalUserData("twitter.com", "{\"screen_name\":\"tw\",\"id\":7}", false);
        assertEquals("tw", twitter.getUsername());
        // The profile holds the parsed JSON, with the number read back as an Integer so it equals
        // 7.
        assertEquals(7, twitter.getProfile().get("id"));
        assertNull(new AdditionalUserData("google.com", "{\"login\":\"x\"}", false).getUsername());
        assertEquals("tw", roundTrip(twitter, AdditionalUserData.CREATOR).getUsername());

        // Built from the flag alone, the data round-trips with no provider id and no username.
        AdditionalUserData flagOnly = roundTrip(new AdditionalUserData(true), AdditionalUserData.CREATOR);
        assertTrue(flagOnly.isNewUser());
        assertNull(flagOnly.getProviderId());
        assertNull(flagOnly.getUsername());
    }

    @Test
    public void aProviderSetAndAResolverKeepOnlyPhoneFactorsAndReadBackEqual() {
        // A factor that is not a phone factor; it is the one the resolver must drop, leaving one
        // phone factor.
        MultiFactorInfo other = new MultiFactorInfo() {
            @Override
            public String getUid() {
                return "totp";
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        };
        List<MultiFactorInfo> factors = Arrays.asList(new PhoneMultiFactorInfo("f1", "+15550100"), other);
        AuthUser user = user();
        // The pending token becomes the session token and the session id stays null; the session
        // below is built directly with an id of s1.
        UserMultiFactorResolver resolver = UserMultiFactorResolver.fromAssertion(
                new MultiFactorResponse("pending", new auth.DefaultOAuthCredential("google.com", "id", null), factors), FirebaseAuth.getInstance(app), user);
        assertEquals(1, resolver.phoneFactors.size());
        assertEquals("pending", resolver.session.token);
        assertNull(resolver.session.sessionId);

        PendingMultiFactorSession session = roundTrip(new PendingMultiFactorSession("s1", "tok", resolver.phoneFactors), PendingMultiFactorSession.CREATOR);
        assertEquals("s1", session.sessionId);
        assertEquals("+15550100", session.phoneFactors.get(0).getPhoneNumber());

        // The resolver round trip must restore the app name, the phone factors, the session, the
        // credential and the nested user.
        UserMultiFactorResolver copy = roundTrip(resolver, UserMultiFactorResolver.CREATOR);
        assertEquals("users", copy.appName);
        assertEquals("f1", copy.phoneFactors.get(0).getUid());
        assertEquals("pending", copy.session.token);
        assertEquals("google.com", ((auth.DefaultOAuthCredential) copy.credential).providerId);
        assertEquals("u1", copy.user.getUid());
    }
}
