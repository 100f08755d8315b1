package mvp;

/**
 * What LoginPresenter reports to the login screen.
 */
public interface LoginView {
	void onNameInvalid();

	void onPasswordWrong();

	void onPasswordTooLong();

	void onLoading();

	void onRequestEnd();

	void onLoginSuccess();
}
