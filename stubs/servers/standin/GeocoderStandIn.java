// Stand-in for Android's Geocoder, which the host (Robolectric) does not answer: a shadow that looks a
// name up in places.tsv and returns one Address with its latitude and longitude, or none.
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				GeocoderStandIn.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null && found.size() < maxResults;) {
				String[] f = line.split("\t");
				if (f[0].equals(locationName)) {
					Address address = new Address(Locale.TAIWAN);
					address.setFeatureName(f[0]);
					address.setLatitude(Double.parseDouble(f[1]));
					address.setLongitude(Double.parseDouble(f[2]));
					found.add(address);
				}
			}
		}
		return found;
	}
}
