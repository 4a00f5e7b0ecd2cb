/*
 * Drives one client link to a messaging server as a state machine of StateHandler objects. login,
 * startSignup and confirmSignup record the wanted step in pendingState, point the socket at a host
 * and connect; onOpened then parks the link in the welcome state. Incoming buffers reach
 * onBytesReceived, are decoded into a Packet and handed to the current handler, whose onPkt
 * dispatches by packet type to hooks that by default only log the packet as unhandled. The welcome
 * hook stores the server cookie and pushes pendingState, whose onEnter sends the auth or signup
 * request; its response hook updates config, moves to idle or authenticated and reports through
 * callbacks. Every state change holds stateLock and runs onExit, then onEnter, then commits and
 * calls notifyAll, while certificates are cached in the shared ConfigStore.
 */
package unnamed;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a connection and all the state associated with it.
 */
public class ServerConnection implements SignupSession {
  /**
   * One logger shared by every connection and by the StateHandler inner classes, which log through
   * it directly.
   */
  static final TagLogger LOG = new TagLogger("Connection");

  private static AtomicLong nextSeq = new AtomicLong();

  /**
   * Created in the constructor with this connection passed in; every outgoing packet goes through
   * sendPacket and every host change through connectToHost.
   */
  private final TlsConnection socket;
  /**
   * Account and signup data loaded and saved through the store; state handlers read keys, ids and
   * codes from it and write signup results back before calling save.
   */
  final ConnectionConfig config;

  /**
   * Once this many connection errors have been counted since the last successful open,
   * onConnectionError drops any redirect host and re-points the socket at the default or
   * certificate host.
   */
  private final int maxFailures = 15;

  /**
   * Counted up by onConnectionError and reset to zero only in onOpened; it is not reset when the
   * limit is reached, so every further error past the limit also re-points the socket.
   */
  private int failureCount = 0;

  /**
   * Last auth response code: set to -1 by onOpened and clearPending and to the server code by both
   * auth states, where 0 means the login was accepted.
   */
  int errorCode;
  String errorMessage;
  /**
   * Cleared whenever a new device id arrives or an app login is accepted, and set only after the
   * RegisterFcmRequest was handed to the socket without error, so registerFcmDeviceId sends at
   * most once per login per id.
   */
  boolean fcmRegistered = false;
  private String fcmDeviceId = null;

  /**
   * Fallback installed when setCallbacks receives null, so code calling callbacks never needs a
   * null check.
   */
  private AropaCallbacks defaultCallbacks = new AropaCallbacks.DefaultCallbacks();

  AropaCallbacks callbacks = defaultCallbacks;

  /**
   * Fixed id 0 used as the key scope for every store and config access made by this connection.
   */
  private final UserProfileId userId = new UserProfileId(0);

  /**
   * Written only by setLastError, under its own lock.
   */
  private String statusMessage = "uninitialized";
  private String stateLabel = "uninitialized";
  private String connectionLabel = "uninitialized";
  private String detailText = "";
  private String previousLabel = stateLabel;
  private int attempts = 0;
  private int retries = 0;
  private int counter = 0;
  private Date lastActivity = null;

  // Persistent store for keys and certificates.
  //
  private final ConfigStore store;

  /**
   * Opaque data attached by the caller.
   */
  private Object attachment = null;

  /**
   * Set once closing has been requested.
   */
  private AtomicBoolean closed = new AtomicBoolean();

  /**
   * Set once a login has been started.
   */
  private AtomicBoolean loggingIn = new AtomicBoolean();

  private boolean ready = false;

  /**
   * True after the server accepted the last authentication request.
   */
  boolean authenticated = false;

  /**
   * Raw certificate ids with a fetch in flight; fetchCertForSubid adds an id before sending.
   * Entries are not removed when a certificate arrives, only by the clears in onOpened and
   * clearPending. Guarded by synchronizing on the set itself.
   */
  private Set<Long> pendingCertSubids = new HashSet<Long>();

  /**
   * Initial state before any connection; login accepts calls in this state as it does in idle.
   */
  private StateHandler notConnectingState = new StateHandler("NOT_CONNECTING") {
    // No messages are allowed
  };

  /**
   * Entered by onConnectionFailure; it overrides nothing, so the base onPkt still answers pings
   * and follows redirects while every other packet is only logged.
   */
  private StateHandler shutdownState = new StateHandler("SHUTDOWN") {
    // No messages are allowed.
  };


  // Idle state between operations.
  //
  StateHandler idleState = new StateHandler("IDLE") {

  };

  /**
   * The only state that forwards messages, certificate responses, delivery reports, presence and
   * send results to the outer handlers; in any other state those packets fall through to
   * onUnhandledPkt and are only logged.
   */
  StateHandler authenticatedState = new StateHandler("AUTHENTICATED") {
    @Override
    void onMessage(long timestamp, MessagePacket message) {
      ServerConnection.this.onMessage(timestamp, message);
    }

    @Override
    void onGetCertPhoneResp(long timestamp, GetCertPhoneResponse response) {
      ServerConnection.this.onGetCertPhoneResp(timestamp, response);
    }

    @Override
    void onGetCertSubidResp(long timestamp, TimedPacket response) {
      ServerConnection.this.onGetCertSubidResp(timestamp, response);
    }

    @Override
    void onDeliveryReport(long timestamp, DeliveryReport report) {
      ServerConnection.this.onDeliveryReport(timestamp, report);
    }

    @Override
    void onDeliveryReportAck(long timestamp, CounterRecord pkt) {
      ServerConnection.this.onDeliveryReportAck(timestamp, pkt);
    }

    @Override
    void onPresenceResp(long timestamp, PresencePacket response) {
      ServerConnection.this.onPresenceResp(timestamp, response);
    }

    @Override
    void onSendMessageResp(long timestamp, SendMessageResponse pkt) {
      ServerConnection.this.onSendMessageResp(timestamp, pkt);
    }
  };

  /**
   * Step to enter once the server welcome arrives; set by setState, setStateIfIdle and
   * confirmSignup and read by the welcome handler, which pushes it.
   */
  StateHandler pendingState;

  /**
   * Login step for the app auth type: its onEnter sends the signed request with the user
   * credentials, and the StatusResponse decides between authenticated and idle.
   */
  private StateHandler waitingForAuthAppState = new StateHandler("WAITING_FOR_AUTH_APP_RESP") {
    @Override
    void onEnter() {
      AuthAppRequest request = new AuthAppRequest();
      request.subid.set(Long.valueOf(config.certId.raw));

      byte[] signedCookie = new byte[64];

      try {
        // The cookie stored by the last welcome packet is signed with the stored key pair into a
        // 64-byte buffer, proving possession of the private key for config.certId.
        config.keyPair.sign(cookie, 0, cookie.length, signedCookie, 0);
      } catch (CertificateException2 e) {
        LOG.debug("crypto", "WAITING_FOR_AUTH_APP_RESP.onStateEnter() :: Error signing cookie => ", e);
        // The unchecked exception escapes onEnter, so the setState or pushState that called it
        // stops before currentState is updated and the link stays in the old state.
        throw new RuntimeException(e);
      }

      request.signedCookie.set(signedCookie);
      request.username.setString(username);
      request.clientType.set(Byte.valueOf((byte) 1));
      request.password.setString(password);
      request.deviceId.setString(deviceId);

      // Send errors are logged and swallowed by trySendPacket, leaving the link in this state with
      // no request outstanding.
      trySendPacket(request);
    }

    @Override
    void onAuthAppResp(long timestamp, StatusResponse response) {
      LOG.debug("handler", "[WAITING_FOR_AUTH_APP_RESP] onPkt");

      LOG.info("handler", "   responseCode  :: " + response.responseCode.get());
      LOG.info("handler", "   errorMessage  :: " + response.errorMessage.get());

      authenticated = false;

      // authenticated becomes true only after pushState has entered the authenticated state, so
      // isSignedIn does not report true while this state is still current.
      synchronized (stateLock) {
        long responseCode = response.responseCode.get();
        errorCode = (int) responseCode;
        errorMessage = response.errorMessage.get();

        // Code 0 is acceptance; any other code returns to idle and clears loggingIn, which is the
        // only place a later login call can proceed again.
        if (errorCode == 0) {
          pushState(authenticatedState);
          authenticated = true;

        } else {
          pushState(idleState);
          // A refused login may be tried again.
          loggingIn.set(false);
        }
      }

      // Callbacks run after stateLock is released, using the result decided under the lock.
      if (authenticated) {
        setLastError("authenticated");
        callbacks.onAuthenticated();

        // Clearing the flag forces registerFcmDeviceId to send the stored device id again, now
        // that isSignedIn reports true for this login.
        fcmRegistered = false;
        registerFcmDeviceId();

      } else {
        callbacks.onAuthError(errorCode, errorMessage);
      }
    }
  };

  /**
   * First app signup step: reloads the generated private key, marks the signup STARTED with auth
   * type app and saves, then sends the request carrying the public key and user credentials.
   */
  private StateHandler waitingForSignupAppState = new StateHandler("WAITING_FOR_SIGNUP_APP_RESP") {
    @Override
    void onEnter() {
      Certificate.CertificateBuilder signupKeyPair;

      try {
        // Parsing the raw private key both checks that it is usable and yields the builder whose
        // raw form is written back before config.save.
        signupKeyPair = Certificate.CertificateBuilder.fromRawPrivate(config.signup.privateKey);
      } catch (CertificateException2 badKey) {
        LOG.debug("crypto", "key fromRawPrivate => ", badKey);
        throw new RuntimeException(badKey);
      }

      config.signup.privateKey = signupKeyPair.getRawPrivate();
      config.authType = "app";
      config.state = SignupState.STARTED;
      config.save();

      SignupRequest request = new SignupRequest();

      request.instanceName.setString(config.signup.instanceName);
      request.email.setString(config.signup.email);

      try {
        request.publicKey.set(signupKeyPair.getPublicKey());
      } catch (CertificateException2 e1) {
        throw new RuntimeException(e1);
      }

      request.username.setString(username);
      request.clientType.set(Byte.valueOf((byte) 1));
      request.password.setString(password);
      request.appName.setString(appName);
      request.deviceId.setString(deviceId);

      trySendPacket(request);
    }

    @Override
    void onSignupAppResp(long timestamp, SignupAppResponse response) {
      // The code is read as an int and widened; 32 and above takes the error branch, anything
      // lower means the server issued a request cookie.
      long response_code = response.responseCode.get().intValue();

      config.signup.signupResponseCode = (int) response_code;
      config.signup.signupMessage = response.errorMessage.get();

      // App signup response.

      if (response_code >= 32) {
        LOG.debug("PktSignupAppResp", response.responseCode.get() + " :: " + response.errorMessage.get());

        config.state = SignupState.ERROR;
        config.save();

        setState(idleState);
        // Each signup step reports errors with its own first argument (10 here, 12, 14 and 16 in
        // the other steps), distinguishing this step from the rest.
        callbacks.onSignupError(10, response.responseCode.get().intValue(),
            response.errorMessage.get());

      } else {
        // The request cookie is kept in config so the confirm step can send it back together with
        // the challenge code.
        config.signup.requestCookie = response.requestCookie.get();

        LOG.debug("handler", "[WAITING_FOR_SIGNUP_APP_RESP] onPkt");

        LOG.info("WAITING_FOR_SIGNUP_APP_RESP.onPkt", " responseCode  :: " + response.responseCode.get());
        LOG.info("WAITING_FOR_SIGNUP_APP_RESP.onPkt", " errorMessage  :: " + response.errorMessage.get());
        LOG.info("WAITING_FOR_SIGNUP_APP_RESP.onPkt", " requestCookie :: " + response.requestCookie.get());

        HexCodec.dump(response.requestCookie.get());

        config.state = SignupState.STARTED;
        config.save();

        // Returning to idle before asking for the PIN lets confirmSignup find the link idle and
        // enter the confirm state at once.
        setState(idleState);
        callbacks.onSignupNeedPin();
      }
    }
  };

  /**
   * App confirm step: sends the saved request cookie and the challenge code and, on success,
   * installs the issued certificate with the signup private key.
   */
  private StateHandler waitingForSignupAppConfirmState =
      new StateHandler("WAITING_FOR_SIGNUP_APP_CONFIRM_RESP") {
        @Override
        void onEnter() {
          SignupCancelRequest request = new SignupCancelRequest();

          request.requestCookie.set(config.signup.requestCookie);
          request.challengeCode.setString(config.signup.challengeCode);

          trySendPacket(request);
        }

        @Override
        void onSignupAppConfirmResp(long timestamp, SignupAppConfirmResponse response) {
          config.signup.confirmResponseCode = response.responseCode.get();
          config.signup.confirmMessage = response.errorMessage.get();

          // Success is a code below 32, the complement of the failure test in the signup step.
          if (response.responseCode.get().intValue() < 32) {
            config.certId = response.getCertId();

            try {
              // Attach the signup private key to the certificate
              // just received.

              Certificate.CertificateBuilder signupKeyPair =
                  Certificate.CertificateBuilder.fromRawPrivate(config.signup.privateKey);

              // The issued certificate is parsed and given the locally generated private key, so
              // the key pair that later signs login cookies joins the server's certificate with
              // our own key.
              Certificate.CertificateBuilder realKeyPair =
                  new Certificate.CertificateBuilder(response.certificate.get());
              realKeyPair.setPrivateKey(signupKeyPair.getRawPrivate());

              // encodedKey keeps the combined form; resolveCertificate reads the private key back
              // from it when a cached certificate carries our own id.
              config.encodedKey = realKeyPair.encode();
              config.keyPair = realKeyPair;

            } catch (CertificateException2 e) {
              LOG.debug("PktSignupAppConfirmResp", " ", e);
              throw new RuntimeException("oops", e);
            }

            // finishSession copies the signup email and api id, marks the signup COMPLETED and
            // writes the key to the store before config.save persists the rest.
            finishSession();
            config.save();

            callbacks.onSignupComplete();
          } else {
            callbacks.onSignupError(14,
                response.responseCode.get().intValue(), response.errorMessage.get());
          }

          // Both outcomes return to idle; unlike the signup step, a failed confirmation does not
          // mark config.state as ERROR.
          setState(idleState);
        }
      };

  /**
   * Login step for the api auth type: sends only the certificate id and the signed cookie, without
   * username or password, and waits for a SimpleResponse.
   */
  private StateHandler waitingForAuthApiState = new StateHandler("WAITING_FOR_AUTH_API_RESP") {
    @Override
    void onEnter() {
      AckResponse request = new AckResponse();

      request.subid.set(Long.valueOf(config.certId.raw));
      byte[] signedCookie = new byte[64];

      try {
        // Same signing as the app login: the welcome cookie is signed with the stored key pair
        // into a 64-byte buffer, and a failure aborts the state switch.
        config.keyPair.sign(cookie, 0, cookie.length, signedCookie, 0);
      } catch (CertificateException2 e) {
        LOG.debug("crypto", "signing cookie => ", e);
        throw new RuntimeException(e);
      }

      request.signedCookie.set(signedCookie);
      trySendPacket(request);
    }

    @Override
    void onAuthApiResp(long timestamp, SimpleResponse response) {
      LOG.debug("handler", "[WAITING_FOR_AUTH_API_RESP] onPkt");

      LOG.info("handler", "   responseCode  :: " + response.responseCode.get());
      LOG.info("handler", "   errorMessage  :: " + response.errorMessage.get());

      // authenticated is cleared first and set true only after pushState has entered the
      // authenticated state.
      authenticated = false;

      synchronized (stateLock) {
        long responseCode = response.responseCode.get();
        errorCode = (int) responseCode;
        errorMessage = response.errorMessage.get();

        if (errorCode == 0) {
          pushState(authenticatedState);
          authenticated = true;

        } else {
          pushState(idleState);
          // A refused login may be tried again.
          loggingIn.set(false);
        }
      }

      // Same decision as the app login, except that the push device id is not re-registered after
      // this login.
      if (authenticated) {
        setLastError("authenticated");
        callbacks.onAuthenticated();

      } else {
        callbacks.onAuthError(errorCode, errorMessage);
      }
    }
  };

  /**
   * API signup step, the counterpart of the app step: sends an api id and the public key instead
   * of user credentials and stores auth type api.
   */
  private StateHandler waitingForSignupApiState = new StateHandler("WAITING_FOR_SIGNUP_API_RESP") {
    @Override
    void onEnter() {
      Certificate.CertificateBuilder signupKeyPair;

      try {
        signupKeyPair = Certificate.CertificateBuilder.fromRawPrivate(config.signup.privateKey);

      } catch (CertificateException2 badKey) {
        LOG.debug("crypto", "key fromRawPrivate => ", badKey);
        throw new RuntimeException(badKey);
      }

      config.signup.privateKey = signupKeyPair.getRawPrivate();
      config.authType = "api";
      config.state = SignupState.STARTED;
      config.save();

      SignupApiRequest request = new SignupApiRequest();

      request.instanceName.setString(config.signup.instanceName);
      request.apiId.setString(config.signup.apiId);
      try {
        request.publicKey.set(signupKeyPair.getPublicKey());

      } catch (CertificateException2 e1) {
        throw new RuntimeException(e1);
      }

      trySendPacket(request);
    }

    @Override
    void onSignupApiResp(long timestamp, SignupApiResponse response) {
      long response_code = response.responseCode.get().intValue();

      config.signup.signupResponseCode = (int) response_code;
      config.signup.signupMessage = response.errorMessage.get();

      // API signup response.

      if (response_code >= 32) {
        LOG.debug("PktSignupApiResp", response.responseCode.get() + " :: " + response.errorMessage.get());

        config.state = SignupState.ERROR;
        config.save();

        setState(idleState);
        callbacks.onSignupError(12, response.responseCode.get().intValue(),
            response.errorMessage.get());
      } else {
        // The request cookie is kept for the API confirm step, which sends it back with the
        // challenge code and confirm payload.
        config.signup.requestCookie = response.requestCookie.get();

        LOG.debug("handler", "[WAITING_FOR_SIGNUP_API_RESP] onPkt");

        LOG.info("WAITING_FOR_SIGNUP_API_RESP.onPkt", " responseCode  :: " + response.responseCode.get());
        LOG.info("WAITING_FOR_SIGNUP_API_RESP.onPkt", " errorMessage  :: " + response.errorMessage.get());
        LOG.info("WAITING_FOR_SIGNUP_API_RESP.onPkt", " requestCookie :: " + response.requestCookie.get());

        HexCodec.dump(response.requestCookie.get());

        config.state = SignupState.STARTED;
        config.save();
        setState(idleState);
        callbacks.onSignupNeedPin();
      }
    }
  };

  /**
   * API confirm step: also sends confirmPayload, which startSignup sets to an empty array, and
   * takes the certificate id from the response subid field.
   */
  private StateHandler waitingForSignupApiConfirmState =
      new StateHandler("WAITING_FOR_SIGNUP_API_CONFIRM_RESP") {
        @Override
        void onEnter() {
          SignupApiConfirmRequest request = new SignupApiConfirmRequest();

          request.requestCookie.set(config.signup.requestCookie);
          request.challengeCode.setString(config.signup.challengeCode);
          request.confirmPayload.set(config.signup.confirmPayload);

          trySendPacket(request);
        }

        @Override
        void onSignupApiConfirmResp(long timestamp, SignupApiConfirmResponse response) {
          config.signup.confirmResponseCode = response.responseCode.get();
          config.signup.confirmMessage = response.errorMessage.get();

          if (response.responseCode.get().intValue() < 32) {
            config.certId = new CertId(response.subid.get().longValue());

            try {
              // Attach the signup private key to the certificate
              // just received.

              Certificate.CertificateBuilder signupKeyPair =
                  Certificate.CertificateBuilder.fromRawPrivate(config.signup.privateKey);

              // As in the app confirm step, the issued certificate is joined with the locally
              // generated private key before being stored.
              Certificate.CertificateBuilder realKeyPair =
                  new Certificate.CertificateBuilder(response.certificate.get());
              realKeyPair.setPrivateKey(signupKeyPair.getRawPrivate());

              config.encodedKey = realKeyPair.encode();
              config.keyPair = realKeyPair;

            } catch (CertificateException2 e) {
              LOG.debug("PktSignupApiConfirmResp", " ", e);
              throw new RuntimeException(e);
            }

            finishSession();
            config.save();

            callbacks.onSignupComplete();
          } else {
            callbacks.onSignupError(16,
                response.responseCode.get().intValue(), response.errorMessage.get());
          }

          // Both outcomes return to idle so a further step can be entered at once.
          setState(idleState);
        }
      };


  /**
   * Entered directly by onOpened on every new socket; the welcome packet supplies the cookie that
   * both auth states sign, then pendingState is pushed so its onEnter sends the request.
   */
  private StateHandler waitingForWelcomeState = new StateHandler("WAITING_FOR_WELCOME") {
    @Override
    void onWelcome(long timestamp, ServerInfoPacket welcome) {
      LOG.info("Handler", "WAITING_FOR_WELCOME.pktWelcome");

      try {
        LOG.debug("pkt", "version: " + welcome.version.get());
        LOG.debug("pkt", "cookie: " + HexCodec.toHex(welcome.cookie.get()));
        LOG.debug("pkt", "pubkey: " + HexCodec.toHex(welcome.pubkey.get()));
        LOG.debug("pkt", "certHash: " + HexCodec.toHex(welcome.certHash.get()));
        LOG.debug("pkt", "nsecTime: " + welcome.nsecTime.get());
        // pendingState must already be set when the welcome arrives; login, startSignup and
        // confirmSignup set it before they connect.
        LOG.debug("pkt", "afterWelcome: " + pendingState.label);

        // The cookie is stored before pushState, because the onEnter of an auth state signs it
        // during the push.
        cookie = welcome.cookie.get();
        pushState(pendingState);

      } catch (MissingFieldException missing) {
        LOG.debug("pkt", "field not present >> ", missing);
      }
    }
  };

  /**
   * Written under stateLock by every state switch and by onOpened and onConnectionFailure.
   */
  private StateHandler currentState = notConnectingState;

  /**
   * Guards currentState, pendingState and previousState; every change ends with notifyAll for any
   * thread waiting on this lock.
   */
  Object stateLock = new Object();

  /**
   * The config is built on the same store and user id as the certificate cache, and clearPending
   * needs only the pending set, so it can run before the socket exists.
   */
  public ServerConnection(final ConfigStore store) {
    this.store = store;
    this.config = new ConnectionConfig(userId, this.store);

    // Reset pending certificate requests.
    //
    clearPending();

    socket = new TlsConnection(this, true);
  }


  /**
   * Switches unconditionally and also records the target as pendingState: exits the current state,
   * enters the next, whose onEnter may send a request, then commits it.
   */
  private void setState(StateHandler next) {
    synchronized (stateLock) {
      pendingState = next;

      currentState.onExit();
      next.onEnter();
      currentState = next;

      stateLock.notifyAll();
    }
  }


  /**
   * Records the given state as pending and enters it if currently idle.
   */
  private void setStateIfIdle(StateHandler next) {
    synchronized (stateLock) {
      pendingState = next;

      // In any other state only pendingState changes; for example login before the socket opens
      // leaves notConnectingState current, and the welcome handler later pushes the auth state.
      if (currentState == idleState) {
        currentState.onExit();
        next.onEnter();
        currentState = next;
      }

      stateLock.notifyAll();
    }
  }

  /**
   * Same exit, enter, commit order as setState, but leaves pendingState untouched.
   */
  private void pushState(StateHandler next) {
    synchronized (stateLock) {
      // Remembers the state being left; only pushState updates previousState, not setState or
      // setStateIfIdle.
      previousState = currentState;

      currentState.onExit();
      next.onEnter();
      currentState = next;

      stateLock.notifyAll();
    }
  }

  private StateHandler previousState = null;

  /**
   * Stores new certificates and returns responses to the application.
   */
  private void onGetCertPhoneResp(long timestamp, GetCertPhoneResponse response) {
    LOG.debug("cert", " PktGetCertPhoneResp response code = " + response.responseCode.get());

    long response_code = response.responseCode.get();

    // Only code 0 with both subid and certificate present stores anything; code 0 without them
    // reaches no callback.
    if (response_code == 0) {
      if (response.subid.isPresent() && response.certificate.isPresent()) {
        String phone = null;

        if (response.phone.isPresent()) {
          phone = response.phone.get();
        }

        // Only ever keep one certificate for a given phone
        // number.
        //
        if (phone != null) {
          store.erase(userId, phone);
        }

        // The certificate is stored under its id together with the phone, which may be null when
        // the response carried none.
        store.putKeyed(userId, response.getCertId(), response.certificate.get(), phone);

        callbacks.onCertResponse(response.getCertId(), response.certificate.get(), phone);
      }

      resetSession();
    } else {
      String phone = null;

      if (response.phone.isPresent()) {
        phone = response.phone.get();
      }

      // Something went wrong, so notify the application.
      //
      callbacks.onError(phone, response.responseCode.get().intValue(), response.errorMessage.get());
    }
  }

  /**
   * Processes responses to get certificate requests.
   */
  private void onGetCertSubidResp(long timestamp, TimedPacket response) {
    LOG.debug("cert", " PktGetCertSubidResp response code = " + response.responseCode.get());

    long response_code = response.responseCode.get().longValue();

    // Same flow as the phone variant, but the certificate is stored without a phone and failures
    // report a null phone.
    if (response_code == 0) {
      if (response.subid.isPresent() && response.certificate.isPresent()) {
        store.putKeyed(userId, response.getCertId(), response.certificate.get(), null);

        callbacks.onCertResponse(response.getCertId(), response.certificate.get(), null);
      }

      resetSession();

    } else {
      callbacks.onError((String) null, response.responseCode.get().intValue(),
          response.errorMessage.get());
    }
  }


  /**
   * Signals the application, with the message from the server.
   */
  private void sendMessage(MessagePacket pkt) {
    callbacks.onMessage(pkt);
  }


  /**
   * Reached only through authenticatedState, which forwards the message to the application.
   */
  private void onMessage(long timestamp, MessagePacket message) {
    sendMessage(message);
  }


  /**
   * Processes an incoming presence response.
   */
  private void onPresenceResp(long timestamp, PresencePacket response) {
    // Wire ids and the presence byte become typed values before the callback;
    // PresenceState.fromCode maps the byte.
    AuthKeyId authKeyId = new AuthKeyId(response.authKeyId.get().longValue());
    CertId certId = new CertId(response.certId.get().longValue());
    String status_message = response.statusMessage.get();
    String sms_status_message = response.smsStatusMessage.get();
    PresenceState state = PresenceState.fromCode(response.presenceState.get().byteValue());
    int last_active_secs = response.lastActiveSecs.get();

    callbacks.onPresenceResp(authKeyId, certId, state, status_message, sms_status_message,
        last_active_secs);
  }


  /**
   * Reached from every state through the base onPkt: each ping is answered with a fresh
   * PingPacket, and lastActivity advances only if the send raised no error.
   */
  private void onPingPong(long timestamp, PingPacket ping) {
    if (trySendPacket(new PingPacket())) {
      lastActivity = new Date();
    }
  }

  private void onDeliveryReport(long timestamp, DeliveryReport dlrPkt) {
    // The acknowledgement is sent first; a send failure is only logged, so the application is told
    // of the report whether or not the ack went out.
    try {
      sendDeliveryReportAck(dlrPkt);
    } catch (WrappedPacketException sendError) {
      LOG.error("Unable to send dlr acknowledgement.", sendError);
    }
    callbacks.onDeliveryReport(dlrPkt);
  }


  private void onDeliveryReportAck(long timestamp, CounterRecord pkt) {
    callbacks.onDeliveryReportAck(pkt);
  }

  /**
   * Notifies the application of a completed SendMessage operation.
   */
  private void onSendMessageResp(long timestamp, SendMessageResponse pkt) {
    callbacks.onSendMessageResp(pkt);
  }

  /**
   * Copies the signup credentials into the connection configuration,
   * marks the signup as completed and saves the key.
   */
  final void finishSession() {
    config.email = config.signup.email;
    config.apiId = config.signup.apiId;

    config.state = SignupState.COMPLETED;
    saveMyKey();
  }


  /**
   * Sets the welcome state directly, without onExit or onEnter, so a fresh socket waits for a
   * welcome whatever state the previous link ended in; pendingState is kept so the welcome can
   * resume the requested step.
   */
  public void onOpened() {
    failureCount = 0;
    synchronized (stateLock) {
      currentState = waitingForWelcomeState;
      stateLock.notifyAll();
    }

    errorCode = -1;

    synchronized (pendingCertSubids) {
      pendingCertSubids.clear();
    }

    lastActivity = new Date();
    callbacks.onConnected();
  }


  public void onBytesReceived(byte[] buf) {
    // The sequence number is read as a varint from the front of the buffer and reaches the hooks
    // as their timestamp argument.
    long sequenceNumber = PacketIds.decodeVarint64(buf);
    try {
      Packet packet = Packet.decode(userId, store, buf);
      LOG.info("pkt", " >>> " + packet);
      StateHandler state;
      // Read under stateLock, so a reply is not handed to the state that a switch on another
      // thread is leaving while its onEnter sends the request.
      synchronized (stateLock) {
        state = currentState;
      }
      state.onPkt(sequenceNumber, packet);
    } catch (PacketParseException badPkt) {
      // A buffer that fails to parse is logged and dropped; onDataReceived still fires for every
      // buffer, parsed or not.
      badPkt.printStackTrace();
      LOG.debug("pkt", " >>> ", badPkt);
    }
    callbacks.onDataReceived();
  }

  /**
   * Example: the 15th error since the last open reaches maxFailures, clears the redirect host and
   * port, and connectToHost then picks port 443 with the default or certificate host according to
   * config.signingUp.
   */
  public void onConnectionError(Throwable e) {
    LOG.debug("sock", " connector thrown ", e);
    failureCount += 1;

    if (failureCount >= maxFailures) {
      host = null;
      port = 0;
      connectToHost(config.signingUp);
    }
    clearPending();
    callbacks.onConnectError(e);
  }


  /**
   * Moves to shutdownState without running exit or enter hooks, then clears pending fetches and
   * reports the disconnect code.
   */
  public void onConnectionFailure(ConnectionError code) {
    synchronized (stateLock) {
      currentState = shutdownState;
      stateLock.notifyAll();
    }

    clearPending();
    callbacks.onDisconnected(code);
  }

  /**
   * Resets the error code and forgets pending certificate requests.
   */
  private void clearPending() {
    errorCode = -1;

    synchronized (pendingCertSubids) {
      pendingCertSubids.clear();
    }
  }

  /**
   * Wraps {@link ServerConnection#sendPacket(Packet, boolean)} with {@code
   * logAndThrow = true}.
   *
   * @see ServerConnection#sendPacket(Packet, boolean)
   */
  public void sendPacket(Packet pkt) throws WrappedPacketException {
    sendPacket(pkt, true);
  }

  /**
   * Serializes the given {@code pkt} and sends it to the server
   * using the given {@code socket}.
   *
   * @param pkt The packet to send.
   * @param logAndThrow A boolean indicating if the packet is logged before
   *        it is sent.
   * @throws WrappedPacketException if an error occurs creating the packet.
   */
  public void sendPacket(Packet pkt, boolean logAndThrow) throws WrappedPacketException {
    // With logAndThrow set, the packet is encoded once for the hex dump and again for the send.
    if (logAndThrow) {
      LOG.debug("Connection", "sending");
      HexCodec.dump(pkt.encode());
    }
    socket.send(pkt.encode());
  }

  /**
   * Returns false instead of throwing when sendPacket raises WrappedPacketException; onEnter
   * hooks, ping replies and push registration send through it.
   */
  private boolean trySendPacket(Packet pkt) {
    boolean ok = true;

    try {
      sendPacket(pkt, true);

    } catch (WrappedPacketException encodeError) {
      LOG.debug("Error sending packet " + pkt.getClass().getName() + ". Ignoring.", encodeError);
      ok = false;
    }

    return ok;
  }

  /**
   * Reflects the last auth response only; onConnectionFailure and onConnectionError leave it
   * unchanged.
   */
  @Override
  public boolean isSignedIn() {
    return authenticated;
  }

  @Override
  public CertId getCertId() {
    return config.certId;
  }

  /**
   * Null or empty ids are ignored. A first id, or one different from the stored id, replaces it
   * and clears fcmRegistered; an identical id does nothing. For example "a" then "a" sends at most
   * one request, while "a" then "b" sends again when signed in.
   */
  @Override
  public void setFcmDeviceId(String deviceId) {
    String id = Strings.nullToEmpty(deviceId);
    if (id.length() <= 0) {
      LOG.debug("setAccountName called with a blank/null deviceid; ignoring");
      return;
    }

    boolean isNewId = true;
    int len = Strings.nullToEmpty(fcmDeviceId).length();
    if (len > 0) {
      if (fcmDeviceId.equals(id)) {
        isNewId = false;
      } else {
        LOG.warn("The fcmdeviceid is different from earlier call:" + fcmDeviceId + " vs " + id
            + ". Taking the new one");
      }

    }

    if (isNewId) {
      fcmDeviceId = id;
      fcmRegistered = false;
      registerFcmDeviceId();
    }
  }

  /**
   * Points the socket at the redirect host if one is set, otherwise at the
   * default host or the host of the stored certificate.
   */
  private void connectToHost(boolean signingUp) {
    String host = this.host;
    int port = this.port;

    // A redirect is used only when both host and a non-zero port are set; otherwise port 443
    // applies, and a certificate without a host yields an empty host string.
    if (host == null || port == 0) {
      port = 443;

      if (signingUp || config.certId == null) {
        host = "gateway.example";

      } else {
        host = Strings.nullToEmpty(config.certId.getHost());
      }
    }

    socket.setServer(host, port);
  }

  /**
   * Logs in to the server using the stored authentication type.
   *
   * @throws AropaException if the authentication type is missing or unknown
   */
  @Override
  public void login(String username, String password, String deviceId)
      throws AropaException {

    // The state is checked before anything else, so a login from any state other than
    // not-connecting or idle throws AuthIoException without touching credentials or config.
    StateHandler currentState = this.currentState;

    if (!(currentState == notConnectingState || currentState == idleState)) {
      failInvalidState("Login called in invalid state");
    }

    this.username = username;
    this.password = password;
    this.deviceId = deviceId;

    // config.load refreshes authType and the key before the type checks; signingUp false lets
    // connectToHost use the certificate's host.
    config.load();
    config.signingUp = false;

    if (config.authType == null) {
      LOG.error("login", "Authentication type not set, DB problem or incomplete signup");
      throw new AropaException("Authentication type not set, DB problem or incomplete signup");

    }

    if (!(config.authType.equals("app") || config.authType.equals("api"))) {
      LOG.error("login", "Unknown authentication type '" + config.authType
          + "', DB corrupt or internal error");
      throw new AropaException("Unknown authentication type '" + config.authType
          + "', DB corrupt or internal error");
    }

    // Only one login proceeds at a time. loggingIn is reset only when the server refuses the
    // login, so until then later calls return quietly after validation.
    if (!loggingIn.compareAndSet(false, true)) {
      return;
    }

    LOG.debug("login", "type = " + config.authType);

    // The auth state is entered at once only on an idle link, signing the cookie of the last
    // welcome; otherwise the welcome after connect enters it.
    if (config.authType.equals("app")) {
      setStateIfIdle(waitingForAuthAppState);

    } else {
      setStateIfIdle(waitingForAuthApiState);
    }

    connectToHost(false);
    socket.connect(true);
  }

  private String host = null;
  private int port = 0;

  @Override
  public void startSignup(String email, String instanceName, String username,
      String password, String appName, String deviceId) {
    // The signup fields are set on config before the key is generated so the save below persists
    // them together with the private key.
    config.signup.email = email;
    config.signup.instanceName = instanceName;
    config.signup.confirmPayload = new byte[0];

    this.username = username;
    this.password = password;
    this.appName = appName;
    this.deviceId = deviceId;

    //  generate private key

    Certificate.CertificateBuilder signupKeyPair;

    try {
      // A fresh key pair is generated for each signup and only its raw private key is saved; the
      // signup state derives the public key again from it.
      signupKeyPair = Certificate.CertificateBuilder.generate();

    } catch (CertificateException2 x) {
      LOG.error("crypto", "key gen => " + x);
      throw new RuntimeException(x);
    }

    config.signup.privateKey = signupKeyPair.getRawPrivate();
    config.save();

    config.signingUp = true;
    // Entered at once on an idle link, as a retry after a failed signup finds it; otherwise the
    // welcome after connect enters it.
    setStateIfIdle(waitingForSignupAppState);
    connectToHost(true);
    socket.connect(true);
  }

  @Override
  public Certificate.CertificateBuilder getCertForSubid(CertId certId)
      throws CertificateException2, WrappedPacketException {
    LOG.info("getCertForSubid", "id=" + certId.raw);

    // A cache hit returns the stored certificate, with our private key attached if it is our own.
    byte[] raw = store.getKeyed(userId, certId);

    if (raw == null) {
      LOG.info("getCertForSubid", " null -> fetching");
      // A cache miss asks the server and returns null; the answer is stored by onGetCertSubidResp
      // when authenticated, so a later call finds it in the store.
      fetchCertForSubid(certId);
      return null;

    } else {
      Certificate.CertificateBuilder keyPair = new Certificate.CertificateBuilder(raw);
      return resolveCertificate(keyPair);
    }
  }

  /**
   * Requests a certificate from the server. Pending requests are tracked
   * in order to prevent duplicate requests to the server.
   */
  @Override
  public void fetchCertForSubid(CertId certId) throws WrappedPacketException {
    LOG.info("fetchCertForSubid", "id=" + certId.raw);

    synchronized (pendingCertSubids) {
      // Set.add returns false for an id already pending, so repeated calls for one id send a
      // single request until a reconnect or error clears the set; if sendPacket throws, the id
      // stays pending.
      if (!pendingCertSubids.add(certId.raw)) {
        LOG.info("fetchCertForSubid", "add -> false");
        return;
      }
    }

    LOG.info("fetchCertForSubid", " " + currentState.label);
    LOG.info("fetchCertForSubid", "add -> true");

    GetCertSubidRequest request = new GetCertSubidRequest();
    request.subid.set(Long.valueOf(certId.raw));

    sendPacket(request);
  }

  /**
   * Sends only when not yet registered, a device id is known and the server accepted a login; any
   * missing condition returns quietly, and a later setFcmDeviceId or app login tries again.
   */
  final void registerFcmDeviceId() {
    if (fcmRegistered)
      return;
    String id = fcmDeviceId;
    if (Strings.nullToEmpty(id).length() <= 0)
      return;
    if (!isSignedIn())
      return;

    RegisterFcmRequest txReq = new RegisterFcmRequest();
    txReq.reserved.set((byte[]) null);
    txReq.clientType.set(Byte.valueOf((byte) 1));
    txReq.deviceId.setString(id);
    if (trySendPacket(txReq)) {
      fcmRegistered = true;
    }

  }

  public Certificate.CertificateBuilder getSessionKey() {
    return config.keyPair;
  }

  /**
   * Stores the full key pair, private part included, under our own certId with no phone; an
   * encoding error is logged and the save skipped.
   */
  public void saveMyKey() {
    try {
      LOG.info("saveMyKey", "id = " + config.certId);
      store.putKeyed(userId, config.certId, config.keyPair.encode(), null);

    } catch (CertificateException2 ignore) {
      LOG.error("saveMyKey", ignore);
    }
  }

  @Override
  public void confirmSignup(String challengeCode) {
    // Reloads config first so the request cookie saved by the signup step is present, then stores
    // the challenge code for the confirm request.
    config.load();

    config.signup.challengeCode = challengeCode;

    synchronized (stateLock) {
      pendingState = waitingForSignupAppConfirmState;

      // Entered at once when idle, as after a successful signup response; otherwise left pending
      // for the next welcome. The connect below runs in both cases, aimed at the signup host.
      if (currentState == idleState) {
        pushState(pendingState);
      }
    }

    config.save();

    connectToHost(true);
    socket.connect(true);
  }

  public void setCallbacks(AropaCallbacks callbacks) {
    // A null argument restores the built-in default callbacks instead of leaving the field null.
    if (callbacks == null) {
      this.callbacks = defaultCallbacks;
    } else {
      this.callbacks = callbacks;
    }
  }

  @Override
  public void disconnect() {
    // closed is set once and only decides whether to log; socket.close and clearing the attachment
    // run on every call.
    if (closed.compareAndSet(false, true)) {
      LOG.debug("connection", "close()");
    }

    socket.close();
    setAttachment(null);
  }


  @Override
  public void sendDeliveryReport(MessagePacket source, int id, byte[] payload)
      throws WrappedPacketException {
    try {
      // The report is built with our session key pair; a certificate error is logged and nothing
      // is sent, without reaching the caller.
      Packet deliveryReport = new DeliveryReport(getSessionKey(), source, id, payload);
      sendPacket(deliveryReport);
    } catch (CertificateException2 badCert) {
      LOG.debug("deliveryReport", "caught ", badCert);
      badCert.printStackTrace();
    }
  }

  /**
   * The ack copies the sender, recipient and message ids from the report as raw longs.
   */
  private void sendDeliveryReportAck(DeliveryReport pkt) throws WrappedPacketException {
    CounterRecord dlrAckPkt = new CounterRecord();

    dlrAckPkt.fromId.set(Long.valueOf(pkt.getFromId().raw));
    dlrAckPkt.toId.set(Long.valueOf(pkt.getToId().raw));
    dlrAckPkt.messageId.set(Long.valueOf(pkt.getMsgId().raw));

    sendPacket(dlrAckPkt);
  }


  public void setAttachment(Object attachment) {
    this.attachment = attachment;
  }

  @Override
  public SignupState getSignupState() {
    return config.state;
  }


  // A certificate carrying our own id gets our private key attached.

  public Certificate.CertificateBuilder resolveCertificate(Certificate.CertificateBuilder keyPair)
      throws CertificateException2 {
    if (keyPair == null) {
      return null;
    }

    // Only a certificate whose id matches our own certId gets the private key attached, taken from
    // the encoded key. config.certId must be non-null here.
    if (keyPair.getId() == config.certId.raw) {
      // The private key is read back from encodedKey, the form saved at signup confirmation,
      // rather than from config.keyPair.
      keyPair.setPrivateKey(new Certificate.CertificateBuilder(config.encodedKey).getRawPrivate());
    }

    return keyPair;
  }

  @Override
  public Date getConnectedSince() {
    // A socket timestamp of 0 means no connection time is known and maps to null; any other value
    // becomes a Date in milliseconds.
    long timestamp = socket.getTimestamp();

    if (timestamp == 0L)
      return null;

    else
      return new Date(timestamp);
  }

  @Override
  public void dropConnection() {
    socket.drop(false);
  }

  /**
   * Base for every state: onPkt routes a packet by its concrete type to one hook. The defaults log
   * the packet as unhandled, except ping, which is answered, and redirect, which reconnects; each
   * state overrides only the hooks it accepts.
   */
  class StateHandler {
    public final String label;

    public StateHandler(String label) {
      this.label = label;
    }

    public void onPkt(long sequenceNumber, Packet packet) {
      LOG.debug("Handler", "onPkt() " + sequenceNumber + " " + packet);

      if (packet instanceof PingPacket) {
        LOG.debug("Handler", "     PktPingPong");
        onPingPong(sequenceNumber, (PingPacket) packet);

      } else if (packet instanceof ServerInfoPacket) {
        LOG.debug("Handler", "     PktWelcome");
        onWelcome(sequenceNumber, (ServerInfoPacket) packet);

      } else if (packet instanceof SignupApiResponse) {
        LOG.debug("Handler", "     PktSignupApiResp");
        onSignupApiResp(sequenceNumber, (SignupApiResponse) packet);

      } else if (packet instanceof SignupAppResponse) {
        LOG.debug("Handler", "     PktSignupAppResp");
        onSignupAppResp(sequenceNumber, (SignupAppResponse) packet);

      } else if (packet instanceof SignupAppConfirmResponse) {
        LOG.debug("Handler", "     PktSignupAppConfirmResp");
        onSignupAppConfirmResp(sequenceNumber, (SignupAppConfirmResponse) packet);

      } else if (packet instanceof SignupApiConfirmResponse) {
        LOG.debug("Handler", "     PktSignupApiConfirmResp");
        onSignupApiConfirmResp(sequenceNumber, (SignupApiConfirmResponse) packet);

      } else if (packet instanceof StatusResponse) {
        LOG.debug("Handler", "     PktAuthAppResp");
        onAuthAppResp(sequenceNumber, (StatusResponse) packet);

      } else if (packet instanceof SimpleResponse) {
        LOG.debug("Handler", "     PktAuthApiResp");
        onAuthApiResp(sequenceNumber, (SimpleResponse) packet);

      } else if (packet instanceof TimedPacket) {
        LOG.debug("Handler", "     PktGetCertSubidResp");
        onGetCertSubidResp(sequenceNumber, (TimedPacket) packet);

      } else if (packet instanceof GetCertPhoneResponse) {
        LOG.debug("Handler", "     PktGetCertPhoneResp");
        onGetCertPhoneResp(sequenceNumber, (GetCertPhoneResponse) packet);

      } else if (packet instanceof MessagePacket) {
        LOG.debug("Handler", "     PktMessage");
        onMessage(sequenceNumber, (MessagePacket) packet);

      } else if (packet instanceof DeliveryReport) {
        LOG.debug("Handler", "     PktDeliveryReport");
        onDeliveryReport(sequenceNumber, (DeliveryReport) packet);

      } else if (packet instanceof CounterRecord) {
        LOG.debug("Handler", "     PktDeliveryReportAck");
        onDeliveryReportAck(sequenceNumber, (CounterRecord) packet);

      } else if (packet instanceof PresencePacket) {
        LOG.debug("Handler", "     PktPresenceResp");
        onPresenceResp(sequenceNumber, (PresencePacket) packet);

      } else if (packet instanceof SendMessageResponse) {

        LOG.debug("Handler", "     PktSendMessageResp");
        onSendMessageResp(sequenceNumber, (SendMessageResponse) packet);

      } else if (packet instanceof VerifyResponse) {
        LOG.debug("Handler", "     PktConnectionRedirect");
        onConnectionRedirect(sequenceNumber, (VerifyResponse) packet);

      } else {
        LOG.error("Handler", "Unhandled packet type");
        onUnhandledPkt(sequenceNumber, packet);
      }

      // onAfterPkt runs on the state current after dispatch, which differs from this handler when
      // the packet caused a state switch.
      currentState.onAfterPkt();
    }

    void onWelcome(long timestamp, ServerInfoPacket welcome) {
      onUnhandledPkt(timestamp, welcome);
    }

    void onSignupApiResp(long timestamp, SignupApiResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onSignupAppResp(long timestamp, SignupAppResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onSignupAppConfirmResp(long timestamp, SignupAppConfirmResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onSignupApiConfirmResp(long timestamp, SignupApiConfirmResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onAuthAppResp(long timestamp, StatusResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onAuthApiResp(long timestamp, SimpleResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onGetCertSubidResp(long timestamp, TimedPacket response) {
      onUnhandledPkt(timestamp, response);
    }

    void onGetCertPhoneResp(long timestamp, GetCertPhoneResponse response) {
      onUnhandledPkt(timestamp, response);
    }

    void onMessage(long timestamp, MessagePacket message) {
      onUnhandledPkt(timestamp, message);
    }

    void onDeliveryReport(long timestamp, DeliveryReport dlrPkt) {
      onUnhandledPkt(timestamp, dlrPkt);
    }

    void onDeliveryReportAck(long timestamp, CounterRecord pkt) {
      onUnhandledPkt(timestamp, pkt);
    }

    void onPresenceResp(long timestamp, PresencePacket response) {
      onUnhandledPkt(timestamp, response);
    }

    void onSendMessageResp(long timestamp, SendMessageResponse pkt) {
      onUnhandledPkt(timestamp, pkt);
    }

    /**
     * Handled in every state: the redirect host and port are kept in the outer fields, so later
     * connectToHost calls keep using them until maxFailures errors clear them.
     */
    void onConnectionRedirect(long timestamp, VerifyResponse response) {
      host = response.host.get();
      port = response.port.get();

      connectToHost(config.signingUp);
      socket.reconnect();
    }

    void onPingPong(long timestamp, PingPacket ping) {
      ServerConnection.this.onPingPong(timestamp, ping);
    }


    void onEnter() {}

    void onExit() {}

    void onAfterPkt() {}

    void onUnhandledPkt(long timestamp, Packet packet) {
      // The log names the label of currentState, not this handler's own label.
      String s = currentState.label;

      LOG.info("Handler", "Handler.badPacketError [" + s + "] " + packet);
    }
  }

  private void failInvalidState(String errorMsg) throws AuthIoException {
    // Appends the current label, for example "Login called in invalid state(Current
    // state:AUTHENTICATED)".
    errorMsg += "(Current state:" + currentState.label + ")";

    throw new AuthIoException(errorMsg);
  }

  private void resetSession() {
  }

  private void setLastError(String status) {
    // Stores the status under its own lock, separate from stateLock.
    synchronized (lock) {
      this.statusMessage = status;
    }
  }

  private Object lock = new Object();

  /**
   * Credentials saved by login and startSignup and read by the state onEnter hooks, which send
   * them once the welcome arrives.
   */
  String username;
  String password;
  String appName;
  String deviceId;
  /**
   * Server challenge from the last welcome packet, signed by both auth states.
   */
  byte[] cookie;
}
