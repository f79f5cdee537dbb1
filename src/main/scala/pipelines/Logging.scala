package pipelines

import org.slf4j.{Logger, LoggerFactory}

/**
 * Logs through slf4j under the name of the class that mixes it in.
 */
trait Logging {
  @transient private lazy val log: Logger = LoggerFactory.getLogger(getClass)

  def logInfo(msg: => String): Unit = if (log.isInfoEnabled) log.info(msg)
}
