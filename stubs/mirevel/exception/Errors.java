// Stand-in for the mirevel host, which can't be had here.
package mirevel.exception;

public class Errors {
}
