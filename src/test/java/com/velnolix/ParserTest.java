/*
 * Unit tests that need Robolectric but no activity. They parse a directions reply fetched over
 * HTTP from StubServer with RouteDataParser and check the decoded polyline, the distance and
 * duration totals, and the steps. Error replies must throw JSONException. CommentModel and
 * NavigationStepModel must read their own keys and leave absent ones null or 0, and TimeFormatter
 * must pad times to two digits.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.maps.model.LatLng;
import com.velnolix.helpers.TimeFormatter;
import com.velnolix.models.CommentModel;
import com.velnolix.models.NavigationStepModel;
import com.velnolix.parser.RouteDataParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	private static JSONObject directions(StubServer server, String origin, String destination) throws Exception {
		// Origin and destination go into the query unencoded; the whole body is read as UTF-8, and
		// try-with-resources closes the stream.
		try (InputStream in = new URL(server.directionsUrl() + "?origin=" + origin + "&destination=" + destination).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void routeReplyGivesLineDistanceDurationAndSteps() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			JSONObject reply = directions(server, "-7.8030039,110.3667632", "-7.7929,110.3658");
			RouteDataParser route = new RouteDataParser(reply);
			List<LatLng> line = route.getPolyline();
			assertEquals(2, line.size());
			// The tolerance of 1e-5 matches the five-decimal precision of encoded polylines, so
			// -7.8030039 decodes to about -7.803.
			assertEquals(-7.803, line.get(0).latitude, 1e-5);
			assertEquals(110.36676, line.get(0).longitude, 1e-5);
			assertEquals(-7.7929, line.get(1).latitude, 1e-5);
			assertEquals(110.3658, line.get(1).longitude, 1e-5);
			assertEquals("1.1 km", route.getDistance().get("text"));
			assertEquals(1129, route.getDistance().get("value"));
			assertEquals("2 mins", route.getDuration().get("text"));
			assertEquals(135, route.getDuration().get("value"));
			List<NavigationStepModel> steps = route.getSteps();
			assertEquals(1, steps.size());
			NavigationStepModel step = steps.get(0);
			assertEquals("Head to <b>destination</b>", step.getInstruction());
			assertEquals(1129, step.getRealDistance());
			assertEquals("1.1 km", step.getTextDistance());
			// Step start and end locations are compared exactly, unlike the decoded polyline
			// points.
			assertEquals(-7.7929, step.getEndLocation().latitude, 0);
			assertEquals(110.3667632, step.getStartLocation().longitude, 0);
			List<List<LatLng>> stepLines = route.getStepsPolylines();
			assertEquals(1, stepLines.size());
			// The single step's polyline equals the overview line.
			assertEquals(line, stepLines.get(0));

			// The reply for an origin of nowhere makes the constructor throw.
			assertThrows(JSONException.class, () -> new RouteDataParser(directions(server, "nowhere", "-7.7929,110.3658")));
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop();
		}
		// A reply that holds only a REQUEST_DENIED status also throws.
		assertThrows(JSONException.class, () -> new RouteDataParser(new JSONObject("{\"status\":\"REQUEST_DENIED\"}")));
	}

	@Test
	public void commentsAndStepsReadTheirKeysAndLeaveAbsentOnesEmpty() throws Exception {
		CommentModel c = new CommentModel(new JSONObject("{\"_id\":\"c1\",\"store\":\"store-01\",\"author\":\"Local User\","
				+ "\"authorId\":\"1000\",\"date\":\"2015-03-01\",\"message\":\"Enak\"}"));
		assertEquals("c1", c.getId());
		assertEquals("store-01", c.getStoreId());
		assertEquals("Local User", c.getAuthor());
		assertEquals("1000", c.getAuthorId());
		assertEquals("2015-03-01", c.getCommentDate());
		assertEquals("Enak", c.getMessage());
		// Keys under other names, such as storeId and commentDate, are not read, so the model's
		// fields stay null.
		CommentModel empty = new CommentModel(new JSONObject("{\"storeId\":\"store-01\",\"commentDate\":\"x\"}"));
		assertNull(empty.getId());
		assertNull(empty.getStoreId());
		assertNull(empty.getCommentDate());
		assertNull(empty.getMessage());

		// With only a duration present, the int distance is 0 and every other field is null.
		NavigationStepModel step = new NavigationStepModel(new JSONObject("{\"duration\":{\"value\":90,\"text\":\"2 mins\"}}"));
		assertEquals(90, step.getRealDuration());
		assertEquals("2 mins", step.getTextDuration());
		assertEquals(0, step.getRealDistance());
		assertNull(step.getTextDistance());
		assertNull(step.getInstruction());
		assertNull(step.getStartLocation());
		assertNull(step.getEndLocation());
		assertNull(step.getPolyline());
	}

	@Test
	public void timesArePaddedToTwoDigits() {
		// A single-digit hour and minute are padded, so 7.0 becomes 07.00; a null input returns
		// null.
		assertEquals("07.00", TimeFormatter.twoDigitFormat("7.0"));
		assertEquals("00.00", TimeFormatter.twoDigitFormat("0.0"));
		assertEquals("22.30", TimeFormatter.twoDigitFormat("22.30"));
		assertNull(TimeFormatter.twoDigitFormat(null));
	}
}
