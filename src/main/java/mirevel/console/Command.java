package mirevel.console;

import java.io.PrintStream;
import java.util.Map;

import mirevel.console.monad.Param;
import mirevel.context.Context;

/**
 * A command to execute in an emulated console.
 */
public abstract class Command {

    /** the help parameter constants. */
    protected static final String HELP_ARG1 = "help";
    protected static final String HELP_ARG2 = "h";

    /**
     * Executes this command. If help is requested through the parameters,
     * the help text is printed instead.
     */
    public final void execute() throws ConsoleException {
	if ((parameters().containsKey(HELP_ARG1))
                || (parameters().containsKey(HELP_ARG2))) {
            printOutHelp();
        } else {
            exec();
        }
    }

    /**
     * The method to be implemented to execute this command.
     * @throws mirevel.console.ConsoleException if a console exception occurs.
     */
    public abstract void exec() throws ConsoleException;

    /**
     * The method to be implemented to print out the help text when requested by the user.
     */
    public abstract void printOutHelp();

    
    public abstract String getCommandName();
    
    /**
     * Using the context, retrieves a class instance.
     * @param <T> the type of the class.
     * @param type the class type to return the instance for.
     * @return the instance from the {@link Context}.
     */
    protected <T> T getInstance(Class<T> type) {
	return Context.getInstance(type);
    }

    /**
     * Retrieve the current output stream.
     *
     * @return the output stream.
     */
    protected PrintStream out() {
	return Context.getInstance(PrintStream.class);
    }

    /**
     * Retrieve the current runtime parameters.
     *
     * @return the runtime parameters.
     */
    protected Map<String, String> parameters() {
        return Param.PARAMS();
    }
    
    public Runnable createRunnable(final Map<String, String> parameters) {
	return new Runnable() {
	    @Override
	    public void run() {
	    	Param.BEGIN(parameters);
	        try {
			execute();
	        } finally {
	        	Param.END();
	        }
		}
	    
	    @Override
	    public String toString() {
	    	return getCommandName();
	    }
	};
    }
    
}
