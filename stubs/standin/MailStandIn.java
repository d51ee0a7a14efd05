package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mail service that sends password reset codes: it prints each mail and keeps
 * it in a mailbox that the addressee can read back.
 */
public class MailStandIn {
	private static final List<String[]> MAILS = new ArrayList<String[]>();

	public static synchronized void send(String to, String subject, String body) {
		System.out.println("[mail] to " + to + " | " + subject + " | " + body);
		MAILS.add(new String[] { to, body });
	}

	/** The body of the newest mail sent to that address, or null. */
	public static synchronized String lastTo(String to) {
		for (int i = MAILS.size() - 1; i >= 0; i--) {
			if (MAILS.get(i)[0].equals(to)) {
				return MAILS.get(i)[1];
			}
		}
		return null;
	}
}
