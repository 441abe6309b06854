/*
 * Builds and sends an order e-mail. send puts the order, its items, the message, the sender and
 * the hide flags into a Velocity context and merges it with template/print/order.html. It then
 * delivers the HTML over an authenticated SMTP session whose host and port come from string
 * resources. The SMTP login is used both to authenticate and as the From address, while the sender
 * User supplies the display name and Reply-To. The Representada is added to the template only when
 * it was given to the four-argument constructor.
 */
package com.alsatix.salestool.service;

import android.content.Context;
import android.text.TextUtils;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Pedido;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.entity.User;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

import java.io.StringWriter;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envia o pedido por e-mail (SMTP), com o corpo em HTML gerado pelo mesmo template da impressão.
 */
public class Mail {

    private final String user;
    private final String password;
    private final User sender;
    private Representada representada;

    // user e password são o login no servidor SMTP
    public Mail(String user, String password, User sender) {
        this.user = user;
        this.password = password;
        this.sender = sender;
    }

    public Mail(String user, String password, User sender, Representada rep) {
        this(user, password, sender);
        this.representada = rep;
    }

    public void send(String[] to, Pedido pedido, String message, Boolean hideImages, Boolean hideCustomer,
                     Boolean hideProductObs, Boolean hideValues) throws Exception {
        // An order with no codigo yet is treated as a quote, so its subject and orderId use the
        // local row id, e.g. "Orçamento 42". An order with a code gives e.g. "Pedido 1001".
        boolean orcamento = pedido.getCodigo() == null || pedido.getCodigo().isEmpty();
        String tipo = orcamento ? "Orçamento" : "Pedido";
        String numero = orcamento ? pedido.getId().toString() : pedido.getCodigo();

        VelocityContext context = new VelocityContext();
        context.put("order", pedido);
        context.put("productList", pedido.getItems());
        context.put("message", message);
        context.put("user", sender);
        // The footer spans one column fewer when images are hidden: 2 instead of 3.
        context.put("colspanFooter", hideImages ? 2 : 3);
        // Discount and product code are hidden in every mail, whatever the caller passes.
        context.put("hideDiscount", true);
        context.put("hideImages", hideImages);
        context.put("hideCustomer", hideCustomer);
        context.put("hideProductCode", true);
        context.put("hideProductObs", hideProductObs);
        context.put("hideValues", hideValues);
        context.put("orderType", tipo);
        context.put("orderId", numero);
        if (representada != null) {
            context.put("representedCompany", representada);
        }
        StringWriter html = new StringWriter();
        // The template is rendered before any SMTP setup, so a template error throws before a
        // connection is attempted.
        Velocity.getTemplate("template/print/order.html", "UTF-8").merge(context, html);

        Context ctx = ApplicationManager.getContext();
        Properties props = new Properties();
        props.put("mail.smtp.host", ctx.getString(R.string.mail_smtp_host));
        props.put("mail.smtp.port", ctx.getString(R.string.mail_smtp_port));
        props.put("mail.smtp.auth", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });

        MimeMessage msg = new MimeMessage(session);
        // The From address is the SMTP login, not the sender's own e-mail. The display name is
        // encoded as UTF-8 so that accented names survive.
        msg.setFrom(new InternetAddress(user, sender.getName(), "UTF-8"));
        if (sender.getEmail() != null && !sender.getEmail().isEmpty()) {
            msg.setReplyTo(InternetAddress.parse(sender.getEmail()));
        }
        // The recipients are joined with commas and parsed as one list, so an invalid entry throws
        // before anything is sent.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(TextUtils.join(",", to)));
        msg.setSubject(tipo + " " + numero, "UTF-8");
        msg.setText(html.toString(), "UTF-8", "html");
        // Connects with the session's authenticator, sends and closes; a failure propagates to the
        // caller as an exception.
        Transport.send(msg);
    }
}
