package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.ILogCode;

import javax.ejb.ScheduleExpression;
import javax.ejb.SessionContext;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;

/**
 * Stand-in for the host platform's base of scheduled jobs: schedules a non-persistent calendar
 * timer from the system properties PREFIX.schedule.FIELD (second, minute, hour, dayOfMonth, month,
 * dayOfWeek, year), falling back to the job's defaults, then to those of ScheduleExpression.
 */
public abstract class BaseCronJob {
	private static final ExamLogger LOG = ExamLogger.getLogger(BaseCronJob.class);

	private final ILogCode logCode;

	protected BaseCronJob(ILogCode logCode) {
		this.logCode = logCode;
	}

	public abstract void init();

	public abstract void timout(Timer timer);

	/** The default of a property, such as ".schedule.hour", or null. */
	public abstract String getSchedulingPropertyDefault(String property);

	protected void initTimer(SessionContext sc, String prefix) {
		ScheduleExpression schedule = new ScheduleExpression();
		schedule.second(property(prefix, "second", schedule.getSecond())).minute(property(prefix, "minute", schedule.getMinute()))
				.hour(property(prefix, "hour", schedule.getHour())).dayOfMonth(property(prefix, "dayOfMonth", schedule.getDayOfMonth()))
				.month(property(prefix, "month", schedule.getMonth())).dayOfWeek(property(prefix, "dayOfWeek", schedule.getDayOfWeek()))
				.year(property(prefix, "year", schedule.getYear()));
		sc.getTimerService().createCalendarTimer(schedule, new TimerConfig(getClass().getSimpleName(), false));
		LOG.info(logCode, "Scheduled %s at second %s, minute %s, hour %s, day of month %s, month %s, day of week %s, year %s", getClass().getSimpleName(),
				schedule.getSecond(), schedule.getMinute(), schedule.getHour(), schedule.getDayOfMonth(), schedule.getMonth(), schedule.getDayOfWeek(), schedule.getYear());
	}

	private String property(String prefix, String field, String fallback) {
		String value = System.getProperty(prefix + ".schedule." + field);
		if (value == null) {
			value = getSchedulingPropertyDefault(".schedule." + field);
		}
		return value == null ? fallback : value;
	}
}
