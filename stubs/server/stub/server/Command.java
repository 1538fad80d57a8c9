/* Stand-in for the app's back end: one command of the stand-in server (the body's "Command" number). */
package stub.server;

/** Handles one command; runs while the server holds the Store's lock. */
interface Command {

	Answer run(Req q);
}
