package com.velritix.basiccore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One e-mail of SENDEMAILAUTO, sent over SMTP with the user name and password it was made with.
 *
 * <p>Run fills {@link #recipients}, {@link #sender}, {@link #subject}, {@link #body} and adds the
 * attachments to {@link #multipart}; {@link #send()} (on SendEmailTask's thread) sends the body as
 * the first, text part followed by the attachments.
 *
 * <p>The server: SENDEMAILAUTO names none, so it is taken from the Java system properties
 * {@code mail.smtp.host} (default smtp.gmail.com) and {@code mail.smtp.port} (default 465), read
 * when the message is made, with SSL on port 465 unless {@code mail.smtp.ssl.enable} says
 * otherwise. Every other {@code mail.*} system property is handed to the mail session as it is
 * (for example {@code mail.smtp.starttls.required}).
 */
final class EmailMessage extends Authenticator {
    static final String DEFAULT_HOST = "smtp.gmail.com";
    static final int DEFAULT_PORT = 465;
    /** Connect, read and write timeout of the SMTP connection (ms) unless mail.smtp.*timeout is set. */
    static final String DEFAULT_TIMEOUT = "30000";

    private final String user;
    private final String password;

    String[] recipients = new String[0];
    String sender = "";
    String subject = "";
    String body = "";
    /** The attachments; the body text part is put before them when sending. */
    Multipart multipart = new MimeMultipart();

    /** SMTP server, port and SSL, from the system properties (see the class comment). */
    String host;
    int port;
    boolean ssl;

    /** Why the last send() failed ("" after a successful one). */
    String error = "";

    EmailMessage(String user, String password) {
        this.user = user;
        this.password = password;
        // host, port and ssl are fixed now; the other mail.* properties are read at send time.
        host = System.getProperty("mail.smtp.host", DEFAULT_HOST);
        port = DEFAULT_PORT;
        try {
            // Spaces around the number are allowed; a port that is not an integer keeps 465.
            port = Integer.parseInt(System.getProperty("mail.smtp.port", "" + DEFAULT_PORT).trim());
        } catch (NumberFormatException e) {
            // keep the default port
        }
        String sslProperty = System.getProperty("mail.smtp.ssl.enable");
        // mail.smtp.ssl.enable, when set, wins over the port. Unset, only port 465 uses SSL; port
        // 587, for example, gets STARTTLS in sessionProperties.
        ssl = sslProperty != null ? Boolean.parseBoolean(sslProperty.trim()) : port == 465;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The session asks for this when the server wants a login.
        return new PasswordAuthentication(user, password);
    }

    /** The mail session's properties: the mail.* system properties plus the server settings. */
    Properties sessionProperties() {
        Properties props = new Properties();
        Properties system = System.getProperties();
        for (String name : system.stringPropertyNames()) {
            // Copied first, so host, port, auth and ssl below overwrite a system value. Timeouts
            // and starttls keep one.
            if (name.startsWith("mail.")) props.setProperty(name, system.getProperty(name));
        }
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", Integer.toString(port));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", Boolean.toString(ssl));
        // Only added when nothing set it; an explicit false from the system properties is kept.
        if (!ssl && !props.containsKey("mail.smtp.starttls.enable")) {
            // upgrade to TLS when the server offers it
            props.setProperty("mail.smtp.starttls.enable", "true");
        }
        for (String timeout : new String[] {"mail.smtp.connectiontimeout", "mail.smtp.timeout",
                "mail.smtp.writetimeout"}) {
            if (!props.containsKey(timeout)) props.setProperty(timeout, DEFAULT_TIMEOUT);
        }
        return props;
    }

    /**
     * Sends the message to every recipient. Returns true when the server took it; false (with
     * {@link #error} set) when something is missing or the server refused or could not be reached.
     */
    boolean send() {
        // Cleared first so error always describes this call.
        error = "";
        try {
            List<InternetAddress> to = new ArrayList<InternetAddress>();
            if (recipients != null) {
                for (String recipient : recipients) {
                    // Null and blank entries are skipped. A malformed address throws and ends up
                    // in error.
                    if (recipient != null && recipient.trim().length() > 0) {
                        to.add(new InternetAddress(recipient.trim()));
                    }
                }
            }
            if (to.isEmpty()) {
                error = "No recipient";
                return false;
            }
            if (sender == null || sender.trim().length() == 0) {
                error = "No sender";
                return false;
            }

            // getInstance, not getDefaultInstance, so each send gets a session with this
            // authenticator and the current properties.
            Session session = Session.getInstance(sessionProperties(), this);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(sender.trim()));
            message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
            message.setSubject(subject == null ? "" : subject, "UTF-8");
            message.setSentDate(new Date());

            // Body text first, then the attachments in the order they were added.
            MimeMultipart content = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body == null ? "" : body, "UTF-8");
            content.addBodyPart(text);
            if (multipart != null) {
                for (int i = 0; i < multipart.getCount(); i++) {
                    content.addBodyPart(multipart.getBodyPart(i));
                }
            }
            message.setContent(content);

            // Connects, sends and closes. A refused login or unreachable server throws and is
            // reported in error.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            // toString keeps the exception class name, which tells an address error from a login
            // failure.
            error = e.toString();
            return false;
        }
    }
}
