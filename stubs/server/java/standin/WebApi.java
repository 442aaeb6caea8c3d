// Stand-in of the app's web backend: its full-URL resources (pictures, pages, version) and the geocoder and route page the app asks for.
package standin;

import java.util.Locale;

import standin.Server.Reply;
import standin.Server.Req;

final class WebApi {

	private WebApi() {
	}

	static void routes() {
		Server.path("/version", r -> Reply.text("" + Store.latestVersion()));
		Server.path("/pages/contactus.html", WebApi::contactPage);
		Server.path("/pages/business_opp.html", WebApi::businessPage);
		Server.path("/pages/contact", WebApi::contact);
		Server.path("/maps/api/geocode/json", WebApi::geocode);
		Server.path("/maps", WebApi::route);
	}

	/** The picture held under the path after /pictures/. */
	static Reply picture(Req r) {
		byte[] png = Store.pictures.get(r.path.substring("/pictures/".length()));
		return png == null ? Reply.text("No such picture").status(404) : new Reply("image/png", png);
	}

	private static Reply contactPage(Req r) {
		return Reply.html("Contact US", "<p>Questions about Tenacious Sales? Write to us and we answer within a working day.</p>\n"
				+ "<form id=\"f\" onsubmit=\"return send()\">\n"
				+ "<p><input name=\"name\" placeholder=\"Your name\"></p>\n"
				+ "<p><input name=\"email\" placeholder=\"Your e-mail\"></p>\n"
				+ "<p><textarea name=\"message\" rows=\"5\" placeholder=\"Your message\"></textarea></p>\n"
				+ "<p><button type=\"submit\">Send</button></p></form>\n"
				+ "<script>function send(){var f=document.getElementById('f'),x=new XMLHttpRequest(),b=[];"
				+ "['name','email','message'].forEach(function(k){b.push(k+'='+encodeURIComponent(f.elements[k].value));});"
				+ "x.open('POST','/pages/contact');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
				+ "x.onload=function(){var m=JSON.parse(x.responseText);alert(m.message);if(m.success==1)f.reset();};"
				+ "x.onerror=function(){alert('Could not send your message');};x.send(b.join('&'));return false;}</script>");
	}

	private static Reply businessPage(Req r) {
		return Reply.html("Business Opportunity", "<p>Become a Tenacious Sales partner: resell the app to sales teams in your region"
				+ " and earn a share of every subscription.</p>\n<ul><li>Training and a demo account</li><li>Marketing material</li>"
				+ "<li>A partner dashboard for your customers</li></ul>\n<p><a href=\"/pages/contactus.html\">Contact us</a> to become a partner.</p>");
	}

	/** A message from the contact page's form. */
	private static Reply contact(Req r) {
		if (r.p("message").trim().isEmpty() || !r.p("email").contains("@")) {
			return AccountApi.fail("Please enter your e-mail and a message.");
		}
		Store.contacts.add(Store.strings("name", r.p("name").trim(), "email", r.p("email").trim(), "message", r.p("message").trim(),
				"date", Store.fmt(Store.now())));
		return Reply.json(Json.obj("success", 1, "message", "Thank you, we will get back to you soon."));
	}

	/** Places the address at the known place whose name it contains (the longest name wins). */
	private static Reply geocode(Req r) {
		String address = r.p("address").toLowerCase(Locale.ROOT);
		String[] best = null;
		// Unlike the Google Geocoding API, which geocodes any address and requires an API key,
		// this stub ignores every parameter but address. It answers only a place from places.txt
		// whose name the address contains. Each result carries only formatted_address and
		// geometry.location.
		for (String[] p : Store.places) {
			if (address.contains(p[0].toLowerCase(Locale.ROOT)) && (best == null || p[0].length() > best[0].length())) {
				best = p;
			}
		}
		if (best == null) {
			return Reply.json(Json.obj("status", "ZERO_RESULTS", "results", new java.util.ArrayList<>()));
		}
		Object result = Json.obj("formatted_address", best[3], "geometry", Json.obj("location",
				Json.obj("lat", Double.parseDouble(best[1]), "lng", Double.parseDouble(best[2]))));
		return Reply.json(Json.obj("status", "OK", "results", java.util.List.of(result)));
	}

	/** The route page: the two points and the distance between them. */
	private static Reply route(Req r) {
		double[] s = point(r.p("saddr"));
		double[] d = point(r.p("daddr"));
		String body = "<p>From: " + Server.esc(r.p("saddr")) + "</p>\n<p>To: " + Server.esc(r.p("daddr")) + "</p>\n";
		if (s != null && d != null) {
			// Unlike Google Maps, which plans a route along roads, this page gives only the
			// haversine straight-line distance (Earth radius 6371 km) between two
			// latitude,longitude pairs, plus a fixed drawing. Place names are not looked up.
			double la1 = Math.toRadians(s[0]), la2 = Math.toRadians(d[0]), dl = Math.toRadians(d[1] - s[1]);
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
			double km = 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
			body += "<p id=\"distance\">Straight-line distance: " + String.format(Locale.ROOT, "%.1f", km) + " km</p>\n"
					+ "<svg width=\"240\" height=\"120\"><line x1=\"30\" y1=\"90\" x2=\"210\" y2=\"30\" stroke=\"#1565C0\" stroke-width=\"3\"/>"
					+ "<circle cx=\"30\" cy=\"90\" r=\"8\" fill=\"#2E7D32\"/><circle cx=\"210\" cy=\"30\" r=\"8\" fill=\"#C62828\"/></svg>";
		} else {
			body += "<p>One of the points is not a latitude,longitude pair.</p>";
		}
		return Reply.html("Route", body);
	}

	private static double[] point(String s) {
		String[] p = s.split(",");
		try {
			return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
